/*
 * Copies a ride path into map coordinates once, at construction, and draws it only when asked.
 * addToMap adds one polyline and two icon markers and keeps handles to them. removeFromMap removes
 * through those handles and skips any that are still null, so it may run before addToMap.
 * zoomToSpan frames the path together with the start and end points. All three calls share only
 * the AMap and the converted points.
 */
package com.telrilor.webike.MapUtils;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.telrilor.webike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a ride path on the map as a line with start and end markers, and moves the camera over
 * it.
 */
public class RideRouteOverlay {

    /** Pixels kept free around the route by zoomToSpan. */
    private static final int SPAN_PADDING = 50;

    private AMap mAMap;
    private LatLng mStart;
    private LatLng mEnd;
    /**
     * Filled once by the constructor, in the order of the path's polyline. An empty polyline
     * leaves it empty, and zoomToSpan then frames only the start and end.
     */
    private List<LatLng> mPathPoints = new ArrayList<>();

    /**
     * Handles from the latest addToMap. A second addToMap overwrites them, so removeFromMap then
     * reaches only the last set.
     */
    private Marker mStartMarker;
    private Marker mEndMarker;
    private Polyline mPathLine;

    public RideRouteOverlay(Context context, AMap aMap, RidePath path, LatLonPoint start, LatLonPoint end) {
        mAMap = aMap;
        mStart = AMapUtil.convertToLatLng(start);
        mEnd = AMapUtil.convertToLatLng(end);
        for (LatLonPoint point : path.getPolyline()) {
            mPathPoints.add(AMapUtil.convertToLatLng(point));
        }
    }

    /** Takes off the map what addToMap put on it. */
    public void removeFromMap() {
        if (mStartMarker != null) {
            mStartMarker.remove();
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
        }
        if (mPathLine != null) {
            mPathLine.remove();
        }
    }

    public void addToMap() {
        mPathLine = mAMap.addPolyline(new PolylineOptions().addAll(mPathPoints));
        mStartMarker = mAMap.addMarker(new MarkerOptions()
                .position(mStart)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_start)));
        mEndMarker = mAMap.addMarker(new MarkerOptions()
                .position(mEnd)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.trip_end)));
    }

    /** Moves the camera so the start, the end and the whole path are in view. */
    public void zoomToSpan() {
        // A copy, so adding the start and end here leaves the drawn path points unchanged.
        List<LatLng> points = new ArrayList<>(mPathPoints);
        points.add(mStart);
        points.add(mEnd);
        // Each bound starts beyond its own extreme, so the first point replaces all four. For
        // points (30.1, 120.2) and (30.3, 120.0) the box becomes south 30.1, north 30.3, west
        // 120.0 and east 120.2.
        double south = 90;
        double west = 180;
        double north = -90;
        double east = -180;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        // The southwest corner comes first and the northeast corner second.
        LatLngBounds bounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SPAN_PADDING));
    }
}
