/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * The places that matched a geocode query, best first.
 */
public class GeocodeResult {

    private final List<GeocodeAddress> mGeocodeAddressList;

    GeocodeResult(List<GeocodeAddress> geocodeAddressList) {
        mGeocodeAddressList = geocodeAddressList;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mGeocodeAddressList;
    }
}
