/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (geocoding and reverse geocoding).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceTable;

/**
 * The place nearest to a reverse-geocoded point: the building (place name), its township, street
 * and number, and the full formatted address.
 */
public class RegeocodeAddress {

    private final PlaceTable.Place mPlace;

    RegeocodeAddress(PlaceTable.Place place) {
        mPlace = place;
    }

    /** For example "广东省深圳市南山区粤海街道海天二路33号腾讯滨海大厦". */
    public String getFormatAddress() {
        // The province is fixed here; AMap names the point's own province.
        return "广东省" + PlaceTable.CITY + "市" + mPlace.district + mPlace.township
                + mPlace.street + mPlace.number + mPlace.name;
    }

    public String getBuilding() {
        return mPlace.name;
    }

    public String getTownship() {
        return mPlace.township;
    }

    public StreetNumber getStreetNumber() {
        return new StreetNumber(mPlace.street, mPlace.number);
    }
}
