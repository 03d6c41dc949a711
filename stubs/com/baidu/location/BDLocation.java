// Stand-in for the Baidu location SDK (com.baidu.location), not served here: only the members this app calls.
package com.baidu.location;

import java.util.Collections;
import java.util.List;

/**
 * A location result. This stand-in only ever produces the "no location" result: type
 * {@link #TypeNone}, no coordinates and empty address fields.
 */
public class BDLocation {
    /** Location type of a failed request: no location could be had. */
    public static final int TypeNone = 62;

    private final int locType;

    BDLocation(int locType) {
        this.locType = locType;
    }

    public int getLocType() { return locType; }
    public String getTime() { return ""; }
    public String getLocationID() { return ""; }
    public double getLatitude() { return Double.MIN_VALUE; }
    public double getLongitude() { return Double.MIN_VALUE; }
    public float getRadius() { return 0f; }
    public String getAddrStr() { return ""; }
    public String getCountry() { return ""; }
    public String getCountryCode() { return ""; }
    public String getProvince() { return ""; }
    public String getCity() { return ""; }
    public String getCityCode() { return ""; }
    public String getDistrict() { return ""; }
    public String getStreet() { return ""; }
    public String getStreetNumber() { return ""; }
    public String getLocationDescribe() { return ""; }
    public List<Object> getPoiList() { return Collections.emptyList(); }
    public String getBuildingID() { return ""; }
    public String getBuildingName() { return ""; }
    public String getFloor() { return ""; }
    public String getAdCode() { return ""; }
}
