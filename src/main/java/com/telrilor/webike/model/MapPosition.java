/*
 * Holds an address name and a coordinate pair and flattens them into a Parcel. writeToParcel
 * writes the name, the latitude and the longitude. CREATOR rebuilds the object through the Parcel
 * constructor, which reads the same three values in the same order.
 */
package com.telrilor.webike.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A named point on the map; Parcelable, so a search screen can return it as its result.
 */
public class MapPosition implements Parcelable {
    private String mAddressName;
    private double mLatitude;
    private double mLongitude;

    public MapPosition(String addressName, double latitude, double longitude) {
        this.mAddressName = addressName;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    /**
     * Must read in exactly the order writeToParcel writes. A new field has to be added at the same
     * place in both methods, or later values are read from the wrong slots.
     */
    protected MapPosition(Parcel in) {
        mAddressName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    /**
     * The platform looks this up when it unparcels a MapPosition. newArray returns a typed array
     * whose slots are all null.
     */
    public static final Creator<MapPosition> CREATOR = new Creator<MapPosition>() {
        @Override
        public MapPosition createFromParcel(Parcel in) {
            return new MapPosition(in);
        }

        @Override
        public MapPosition[] newArray(int size) {
            return new MapPosition[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeString(mAddressName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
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
