// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one position result as LocationClient
// delivers it (coordinates, result type code, address and city).
package com.baidu.location;

public class BDLocation {
    /** Result codes as in the SDK: 161 a network fix, 62 no fix could be made. */
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;

    private double latitude;
    private double longitude;
    private int locType;
    private String addrStr;
    private String city;

    BDLocation(double latitude, double longitude, int locType, String addrStr, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.addrStr = addrStr;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }
}
