// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.interfaces;

import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;

/** What the pen SDK reports to the app (set with MidaTixBleManager.setCallback). */
public interface IBleEventEx {
    void onReceiveDot(KCDot dot);

    void onBleConnect();

    void onBleDeviceReady();

    void onBleDisConnect();

    void onBleDeviceScaned(KCBleDevice device);

    void notSupportBle();

    void notOpenBle();

    void onMissingPermission(String permission);

    void onBleScanStop();

    void onBleReceiveMsg(String msg);

    void onBleFirmVersion(String version);

    void onSetFirmVersionSuccess();

    void onSetBleFirmVersionFail();

    void onRcvPower(int power);

    void onRecvMemerySize(int size);

    void onRcvAdjPenResult(boolean result);

    void onRecvOffLineDataLength(boolean success, int len);

    void onRecvOffLineDataDelete(boolean result);

    void onRecvOffLineDataPause(boolean result);

    void onRecvOffLineDataDone(boolean result, int len);

    void onRecvSetBleMacAddrResult(boolean result);

    void onRecvSetCIDCMDResult(boolean result);

    void onRecvCaptureCameraImgDone(boolean success, String msg, int size);

    void onRecvCaptureCameraImgLen(int len);

    void resetFactory(boolean result);

    void onRecvSetShutDownTimeoutRes(Boolean result);

    void onRecvReadSHowDownTimeoutRes(int timeout);
}
