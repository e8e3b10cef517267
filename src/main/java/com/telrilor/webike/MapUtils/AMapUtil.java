package com.telrilor.webike.MapUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Conversions between the search services' and the map's types, and distance labels.
 */
public class AMapUtil {

    /**
     * Copies latitude and longitude unchanged; a null point throws NullPointerException.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * A length in kilometres with one decimal, for example 3200 gives "3.2". Always written with
     * a dot, because callers parse it back with Float.parseFloat.
     */
    public static String getFriendlyLength(int lenMeter) {
        // Dividing by 1000f keeps the fraction; integer division would turn 3200 into 3.
        return String.format(Locale.US, "%.1f", lenMeter / 1000f);
    }
}
