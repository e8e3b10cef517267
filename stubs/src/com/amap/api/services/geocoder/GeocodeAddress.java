/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * One place that matched a geocode query.
 */
public class GeocodeAddress {

    /**
     * The SDK's class also gives the formatted address; this stub keeps only the point.
     */
    private final LatLonPoint mLatLonPoint;

    GeocodeAddress(LatLonPoint latLonPoint) {
        mLatLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }
}
