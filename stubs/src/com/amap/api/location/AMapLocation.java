/*
 * Stand-in for the AMap SDK (no registry here serves it): the location client, a device
 * stand-in that hands on to Android's LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A fix: the platform location (latitude, longitude, accuracy) with the city it lies in, or,
 * when there is none, a non-zero error code and its description.
 */
public class AMapLocation extends Location {

    private String mCity = "";
    private String mCityCode = "";
    private int mErrorCode;
    private String mErrorInfo = "success";

    /**
     * Package-private here; the AMap SDK's constructors are public.
     */
    AMapLocation(Location fix, String city, String cityCode) {
        super(fix);
        mCity = city;
        mCityCode = cityCode;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }
}
