/*
 * Stand-in for the Baidu location SDK result (com.baidu.location.BDLocation): the result type
 * and, when an address was asked for and found, province and city.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    /**
     * Not exposed here; the Baidu SDK has getLatitude and getLongitude.
     */
    double latitude;
    double longitude;
    String province;
    String city;

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
