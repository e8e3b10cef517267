/*
 * Builds a Volley GET to rider/mission that carries the API token, city code, latitude and
 * longitude, all as query parameters. The Builder gathers the three place values and the
 * listeners, and build() turns them into the URL at once; there is no body. The three place values
 * are URL-encoded before they are appended. The reply JSON is returned as received.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET that puts the rider on duty at the given place and returns an open journey of the city, if
 * any.
 */
public class RiderMissionCheckRequest extends BaseRequest<JSONObject> {

    public RiderMissionCheckRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * The reply goes back unchanged for the listener to read.
     */
    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        private String mCityCode;
        private String mLatitude;
        private String mLongitude;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setCityCode(String cityCode) {
            mCityCode = cityCode;
            return this;
        }
        public Builder setLatitude(String latitude) {
            mLatitude = latitude;
            return this;
        }
        public Builder setLongitude(String longitude) {
            mLongitude = longitude;
            return this;
        }
        public Builder setListener(Response.Listener<JSONObject> listener) {
            this.listener = listener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }
        public RiderMissionCheckRequest build() {
            // All query values are read now, so city code, latitude and longitude must be set
            // before build().
            final String url = createUrl();
            return new RiderMissionCheckRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            try {
                // URLEncoder.encode turns a space into "+" and other reserved signs into %XX
                // codes, so a city code "a b" goes out as "a+b". Digits, dots and "-" in "22.5" or
                // "-0.1" pass unchanged. A null value makes encode throw NullPointerException,
                // which this catch does not handle.
                sb.append("rider/mission?api_token=").append(UserPreferences.TokenVerify.getToken())
                        .append("&citycode=").append(URLEncoder.encode(mCityCode, "UTF-8"))
                        .append("&latitude=").append(URLEncoder.encode(mLatitude, "UTF-8"))
                        .append("&longitude=").append(URLEncoder.encode(mLongitude, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there.
            }
            return sb.toString();
        }
    }
}
