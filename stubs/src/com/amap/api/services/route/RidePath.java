/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (route planning).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * One ride path: its length in metres and the points it runs through, from start to end.
 */
public class RidePath {

    private final float mDistance;
    private final List<LatLonPoint> mPolyline;

    RidePath(float distance, List<LatLonPoint> polyline) {
        mDistance = distance;
        mPolyline = polyline;
    }

    public float getDistance() {
        return mDistance;
    }

    public List<LatLonPoint> getPolyline() {
        return mPolyline;
    }
}
