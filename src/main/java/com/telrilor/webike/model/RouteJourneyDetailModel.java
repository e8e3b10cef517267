/*
 * Plain data holder for one journey record: a user id, an order id, departure and destination
 * names and a creation time. It is filled either all at once through the five-argument constructor
 * or field by field through the setters.
 */
package com.telrilor.webike.model;

public class RouteJourneyDetailModel {
    /**
     * Declared as an int here, while LoginUser keeps its uid as a long.
     */
    private int mUid;
    private String mOrderId;
    private String mDepartureName;
    private String mDestinationName;
    /**
     * Kept as the raw string it was given. Nothing here parses it into a date.
     */
    private String mCreatedTime;

    /**
     * Leaves every string field null and the uid 0 until the setters are called.
     */
    public  RouteJourneyDetailModel() {

    }

    public RouteJourneyDetailModel(int mUid, String mOrderId, String mDepartureName, String mDestinationName, String mCreatedTime) {
        this.mUid = mUid;
        this.mOrderId = mOrderId;
        this.mDepartureName = mDepartureName;
        this.mDestinationName = mDestinationName;
        this.mCreatedTime = mCreatedTime;
    }

    public int getmUid() {
        return mUid;
    }

    public void setmUid(int mUid) {
        this.mUid = mUid;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public void setmOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmDepartureName() {
        return mDepartureName;
    }

    public void setmDepartureName(String mDepartureName) {
        this.mDepartureName = mDepartureName;
    }

    public String getmDestinationName() {
        return mDestinationName;
    }

    public void setmDestinationName(String mDestinationName) {
        this.mDestinationName = mDestinationName;
    }

    public String getmCreatedTime() {
        return mCreatedTime;
    }

    public void setmCreatedTime(String mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }
}
