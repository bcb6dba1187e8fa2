/*
 * Stand-in for the location result of the Baidu location SDK (com.baidu.location), which can't be
 * had: where the device is, its address and nearby places, or why it could not be found.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    /** No fix could be had (no provider gave a position). */
    public static final int TypeCriteriaException = 62;
    public static final int TypeGpsLocation = 61;

    private double latitude;
    private double longitude;
    private String addrStr;
    private int locType;
    private String locTypeDescription;
    private final List<Poi> poiList = new ArrayList<>();

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public void setLocTypeDescription(String locTypeDescription) {
        this.locTypeDescription = locTypeDescription;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
