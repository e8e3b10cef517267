/*
 * Stand-in for the AMap SDK (no registry here serves it): a point of the search services,
 * part of the small working replacement of AMap's search server.
 */
package com.amap.api.services.core;

/**
 * A latitude and longitude in degrees, as the search services take and give them.
 */
public class LatLonPoint {

    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
