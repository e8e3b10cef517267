/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (route planning).
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plans ride routes: one path straight from start to end, as long as the great-circle distance
 * between them. Answers come later on the main thread with code 1000.
 */
public class RouteSearch {

    /** Segments of the planned path; its points are the ends of these. */
    private static final int PATH_SEGMENTS = 4;

    /** Receives route answers; only ride routes are answered. */
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    /** The start and end of a route. */
    public static class FromAndTo {
        private final LatLonPoint mFrom;
        private final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    /** A ride route query; the mode is accepted and has no effect here. */
    public static class RideRouteQuery {
        private final FromAndTo mFromAndTo;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            mFromAndTo = fromAndTo;
        }
    }

    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        final OnRouteSearchListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint from = query.mFromAndTo.mFrom;
                LatLonPoint to = query.mFromAndTo.mTo;
                List<LatLonPoint> points = new ArrayList<>();
                // Unlike AMap's planner, which follows roads, this path is a straight line of five
                // evenly spaced points, start and end included.
                for (int i = 0; i <= PATH_SEGMENTS; i++) {
                    double f = (double) i / PATH_SEGMENTS;
                    points.add(new LatLonPoint(
                            from.getLatitude() + f * (to.getLatitude() - from.getLatitude()),
                            from.getLongitude() + f * (to.getLongitude() - from.getLongitude())));
                }
                float distance = (float) PlaceTable.distance(from.getLatitude(), from.getLongitude(),
                        to.getLatitude(), to.getLongitude());
                listener.onRideRouteSearched(new RideRouteResult(from, to,
                        Collections.singletonList(new RidePath(distance, points))), 1000);
            }
        });
    }
}
