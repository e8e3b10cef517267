/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A point to name, the radius in metres to look within, and the coordinate system of the point
 * (GeocodeSearch.AMAP).
 */
public class RegeocodeQuery {

    final LatLonPoint mPoint;
    final float mRadius;

    /**
     * The coordinate type is ignored here; AMap reads the point by it.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        mPoint = point;
        mRadius = radius;
    }
}
