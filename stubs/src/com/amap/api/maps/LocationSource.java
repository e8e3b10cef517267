/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps;

/**
 * Where the map's location layer gets fixes from: the map activates it when the layer is
 * switched on and deactivates it when switched off.
 */
public interface LocationSource {

    /** The map's side of an activated source. */
    interface OnLocationChangedListener {
    }

    /**
     * The listener here lacks the SDK's onLocationChanged(Location).
     */
    void activate(OnLocationChangedListener listener);

    void deactivate();
}
