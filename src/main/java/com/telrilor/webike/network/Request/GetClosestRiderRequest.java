/*
 * Builds a GET for the riders near a point. The Builder collects a city code, a latitude and a
 * longitude. build turns them into a query string once, and doParseNetworkResponse returns the
 * reply object as it is. This request sends no token.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the riders on duty near a place of a city.
 */
public class GetClosestRiderRequest extends BaseRequest<JSONObject> {

    public GetClosestRiderRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        private String mCitycode;
        /**
         * Both coordinates default to 0.0 when their setters are not called, and are then sent as
         * 0.0.
         */
        private double mLatitude;
        private double mLongitude;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setCitycode(String citycode) {
            mCitycode = citycode;
            return this;
        }
        public Builder setLatitude(double latitude) {
            mLatitude = latitude;
            return this;
        }
        public Builder setLongitude(double longitude) {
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
        /**
         * Reads all the builder's fields now. Later changes to the builder do not reach the
         * request that is returned.
         */
        public GetClosestRiderRequest build() {
            final String url = createUrl();
            return new GetClosestRiderRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            try {
                // Only the city code is percent-encoded. The coordinates go through
                // StringBuilder.append(double), which always writes a dot, so 31.2304 is sent as
                // 31.2304 in any locale. URLEncoder.encode throws NullPointerException if
                // setCitycode was never called.
                sb.append("rider/closest?citycode=").append(URLEncoder.encode(mCitycode, "UTF-8"))
                        .append("&latitude=").append(mLatitude)
                        .append("&longitude=").append(mLongitude);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there.
            }
            return sb.toString();
        }
    }
}
