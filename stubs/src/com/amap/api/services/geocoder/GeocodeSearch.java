/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Geocodes names to points and points to the nearest named place, over the place table in
 * services.core. Answers come later on the main thread with code 1000.
 */
public class GeocodeSearch {

    /** The map's own coordinate system, the one the place table uses. */
    public static final String AMAP = "autonavi";

    /** Receives the answers of both kinds of query. */
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** The points of the places whose name or address holds the query's name. */
    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        final OnGeocodeSearchListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> addresses = new ArrayList<>();
                // This stub only matches substrings against the place table; the AMap SDK queries
                // AMap's server.
                for (PlaceTable.Place place : PlaceTable.search(query.mLocationName, query.mCity)) {
                    addresses.add(new GeocodeAddress(new LatLonPoint(place.latitude, place.longitude)));
                }
                // This stub always answers 1000; the AMap SDK gives other codes when a search
                // fails.
                listener.onGeocodeSearched(new GeocodeResult(addresses), 1000);
            }
        });
    }

    /** The place nearest to the query's point if it lies within the query's radius. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                double lat = query.mPoint.getLatitude();
                double lon = query.mPoint.getLongitude();
                PlaceTable.Place place = PlaceTable.nearest(lat, lon);
                RegeocodeAddress address = null;
                if (PlaceTable.distance(lat, lon, place.latitude, place.longitude) <= query.mRadius) {
                    address = new RegeocodeAddress(place);
                }
                listener.onRegeocodeSearched(new RegeocodeResult(address), 1000);
            }
        });
    }
}
