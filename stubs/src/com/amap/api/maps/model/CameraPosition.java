/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps.model;

/**
 * Where the camera looks: the centre of the map and the zoom level. Tilt and bearing are taken
 * and not kept: this map is always flat and north-up.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
    }
}
