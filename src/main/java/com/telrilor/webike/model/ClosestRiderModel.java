package com.telrilor.webike.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rider on duty near the passenger, as the server lists it; coordinates stay strings.
 */
public class ClosestRiderModel {
    private String mLatitude;
    private String mLongitude;

    /**
     * Both keys are required; a missing one throws JSONException. Numbers in the reply are kept in
     * their string form.
     */
    public static ClosestRiderModel initFromJsonObject(JSONObject jsonObject) throws JSONException {
        ClosestRiderModel model = new ClosestRiderModel();
        model.mLatitude = jsonObject.getString("latitude");
        model.mLongitude = jsonObject.getString("longitude");
        return model;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }
}
