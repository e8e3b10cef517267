/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptorFactory;

/**
 * A view holding a map, usable from a layout. It draws nothing; its AMap keeps the map's state.
 */
public class MapView extends View {

    private final AMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setContext(context);
        mMap = new AMap(this);
    }

    public AMap getMap() {
        return mMap;
    }

    /** Nothing is restored: the map keeps no state across instances. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to pause: no tiles are loaded or drawn. */
    public void onPause() {
    }

    /** Nothing to resume, for the same reason. */
    public void onResume() {
    }

    /** Nothing is saved, for the same reason. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Takes everything off the map. */
    public void onDestroy() {
        mMap.clear();
    }
}
