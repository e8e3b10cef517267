/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

/**
 * The street and house number of a reverse-geocoded address.
 */
public class StreetNumber {

    private final String mStreet;
    private final String mNumber;

    StreetNumber(String street, String number) {
        mStreet = street;
        mNumber = number;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getNumber() {
        return mNumber;
    }
}
