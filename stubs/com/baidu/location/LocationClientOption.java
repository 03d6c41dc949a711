// Stand-in for the Baidu location SDK (com.baidu.location), not served here: only the members this app calls.
package com.baidu.location;

/**
 * Location request settings. No location is ever obtained here, so the settings are taken and
 * not kept.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public void setLocationMode(LocationMode mode) { }
    public void setCoorType(String coorType) { }
    public void setScanSpan(int millis) { }
    public void setIsNeedAddress(boolean need) { }
    public void setOpenGps(boolean open) { }
    public void setLocationNotify(boolean notify) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setEnableSimulateGps(boolean enable) { }
}
