/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A camera move, made by CameraUpdateFactory: to a new centre and/or zoom, or over a box.
 */
public class CameraUpdate {

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    /** Pixels of a map tile: the whole world is this wide at zoom 0. */
    private static final double TILE_SIZE = 256;

    /** The new centre, or null to keep the centre. */
    private final LatLng mTarget;
    /** The new zoom, or NaN to keep the zoom. */
    private final float mZoom;
    /** The box to fit, or null. */
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /**
     * The camera after this move, from the current one and the map's size in pixels. A box is
     * centred and given the largest zoom at which it fits inside the padding.
     */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (mBounds == null) {
            return new CameraPosition(mTarget != null ? mTarget : current.target,
                    Float.isNaN(mZoom) ? current.zoom : mZoom, 0, 0);
        }
        LatLng sw = mBounds.southwest;
        LatLng ne = mBounds.northeast;
        LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        float zoom = current.zoom;
        int w = width - 2 * mPadding;
        int h = height - 2 * mPadding;
        if (w > 0 && h > 0) {
            // Fractions of the world's width and (Mercator) height that the box takes.
            double xSpan = (ne.longitude - sw.longitude) / 360;
            double ySpan = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
            double fit = Math.min(log2(w / TILE_SIZE / xSpan), log2(h / TILE_SIZE / ySpan));
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
        }
        return new CameraPosition(centre, zoom, 0, 0);
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
