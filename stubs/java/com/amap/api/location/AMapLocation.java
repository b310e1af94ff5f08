/*
 * Stand-in for the AMap location SDK's AMapLocation, a fix with its address as AMap's server describes it: only the
 * members the app calls. AMapLocationClient fills it from the device's position and the places it knows.
 */
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private String province;
    private String city;
    private String district;
    private String address;
    private String aoiName;

    AMapLocation(int errorCode) {
        this.errorCode = errorCode;
    }

    AMapLocation(String province, String city, String district, String street, String aoiName) {
        this(0);
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = province + city + district + street;
        this.aoiName = aoiName;
    }

    /** 0 for a fix; 12 without the location permission; 13 when the device has no position, or none near a known place. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /** The whole address: province, city, district and street. */
    public String getAddress() {
        return address;
    }

    /** The area of interest the fix lies in (a park, a campus, a mall); empty outside any. */
    public String getAoiName() {
        return aoiName;
    }
}
