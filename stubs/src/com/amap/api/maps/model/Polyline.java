/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps.model;

import java.util.List;

/**
 * A line on the map, made by AMap.addPolyline from its options.
 */
public class Polyline {

    private final List<LatLng> mPoints;
    private final List<Polyline> mMapPolylines;

    /** Called by AMap.addPolyline with the map's line list (stand-in wiring). */
    public Polyline(PolylineOptions options, List<Polyline> mapPolylines) {
        mPoints = options.mPoints;
        mMapPolylines = mapPolylines;
    }

    /** Takes the line off the map. */
    public void remove() {
        mMapPolylines.remove(this);
    }
}
