/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps.model;

import java.util.List;

/**
 * A marker on the map, made by AMap.addMarker from its options.
 */
public class Marker {

    private final MarkerOptions mOptions;
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;
    private float mRotateAngle;

    /** Called by AMap.addMarker with the map's marker list (stand-in wiring). */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mOptions = options;
        mMapMarkers = mapMarkers;
        mPosition = options.mPosition;
    }

    /** The options the marker was made from. */
    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /** Turns the icon by the angle in degrees. */
    public void setRotateAngle(float rotateAngle) {
        mRotateAngle = rotateAngle;
    }

    /** Takes the marker off the map. */
    public void remove() {
        mMapMarkers.remove(this);
    }
}
