/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the map, a renderer stand-in
 * that keeps what would be drawn and draws nothing.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: its markers, circles and lines, its gesture settings, its camera and its
 * location layer.
 */
public class AMap {

    /** Location layer type: show the location, without following or turning the map. */
    public static final int LOCATION_TYPE_SHOW = 1;

    /** Told about camera moves; onCameraChangeFinish gets the position a move ends at. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    /** Before any move the camera shows the whole of 深圳 (city centre, zoom 10). */
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(22.5431, 114.0579), 10, 0, 0);
    private OnCameraChangeListener mOnCameraChangeListener;
    private LocationSource mLocationSource;
    private int mMyLocationType = LOCATION_TYPE_SHOW;
    /** What the map hands an activated location source. */
    private final LocationSource.OnLocationChangedListener mLocationLayer =
            new LocationSource.OnLocationChangedListener() {
            };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    /** true activates the location source (on every call), false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (mLocationSource == null) {
            return;
        }
        if (enabled) {
            mLocationSource.activate(mLocationLayer);
        } else {
            mLocationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /** Moves the camera at once, then tells the listener where the move ended. */
    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.apply(mCameraPosition, mMapView.getWidth(), mMapView.getHeight());
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChangeFinish(mCameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    /** The markers now on the map. */
    public List<Marker> getMapScreenMarkers() {
        // This gives every marker, even those off screen; the AMap SDK gives only the markers in
        // the visible area.
        return new ArrayList<>(mMarkers);
    }

    /** Takes every marker, circle and line off the map. */
    public void clear() {
        mMarkers.clear();
        mCircles.clear();
        mPolylines.clear();
    }
}
