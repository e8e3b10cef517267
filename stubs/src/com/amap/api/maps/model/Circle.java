/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps.model;

/**
 * A circle on the map, made by AMap.addCircle from its options.
 */
public class Circle {

    private LatLng mCenter;
    private double mRadius;

    /** Called by AMap.addCircle (stand-in wiring). */
    public Circle(CircleOptions options) {
        mCenter = options.mCenter;
        mRadius = options.mRadius;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    /** The radius in metres. */
    public void setRadius(double radius) {
        mRadius = radius;
    }
}
