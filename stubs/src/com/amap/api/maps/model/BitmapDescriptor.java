/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * An icon image for a marker.
 */
public class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
