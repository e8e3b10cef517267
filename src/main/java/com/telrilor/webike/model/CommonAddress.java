/*
 * A mutable holder for a saved place: two display strings and a coordinate pair. One constructor
 * sets all four values; the no-argument one leaves them for the setters.
 */
package com.telrilor.webike.model;

import java.io.Serializable;

/**
 * A saved place: the building name shown on the row, the street below it and its coordinates.
 * Serializable, so it travels in Intent extras.
 */
public class CommonAddress implements Serializable {
    /**
     * Kept fixed so that serialized copies still read back after edits to the class that keep the
     * fields compatible.
     */
    private static final long serialVersionUID = 1L;

    private String mBuildingName;
    private String mStreetName;
    private double mLatitude;
    private double mLongitude;

    /**
     * Leaves both names null and both coordinates at 0.0 until the setters run.
     */
    public CommonAddress() {

    }

    public CommonAddress(String buildingName, String streetName, double latitude, double longitude) {
        this.mBuildingName = buildingName;
        this.mStreetName = streetName;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public String getBuildingName() {
        return mBuildingName;
    }

    public void setBuildingName(String buildingName) {
        this.mBuildingName = buildingName;
    }

    public String getStreetName() {
        return mStreetName;
    }

    public void setStreetName(String streetName) {
        this.mStreetName = streetName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }
}
