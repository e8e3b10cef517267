/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

/**
 * A place name or address to look up, and the city to look for it in.
 */
public class GeocodeQuery {

    final String mLocationName;
    final String mCity;

    public GeocodeQuery(String locationName, String city) {
        mLocationName = locationName;
        mCity = city;
    }
}
