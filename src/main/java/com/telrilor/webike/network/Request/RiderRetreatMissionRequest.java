/*
 * Builds a Volley POST to rider/retreat with the API token in the query string and the city code
 * as the single form field "citycode". Unlike the journey requests, the path has no order id.
 * Setters fill the Builder, and build() fixes the URL. getParams later draws the body from that
 * same Builder. The reply JSON is returned unparsed.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IPostRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST that takes the rider off duty.
 */
public class RiderRetreatMissionRequest extends BaseRequest<JSONObject> {

    public RiderRetreatMissionRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * Returns the reply as received.
     */
    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IPostRequestBuilder {
        private String mCityCode;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setCityCode(String cityCode) {
            mCityCode = cityCode;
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
        public RiderRetreatMissionRequest build() {
            // Only the token is read into the URL here. The city code is read later, when
            // getParams runs, so a setCityCode call after build() still changes what is sent.
            final String url = createUrl();
            // The anonymous subclass builds the form body when Volley asks for it.
            RiderRetreatMissionRequest request = new RiderRetreatMissionRequest(IPostRequestBuilder.METHOD, url, listener, errorListener) {
                @Override
                public Map<String, String> getParams() {
                    return getPackParams(Builder.this.createParameters());
                }
            };
            return request;
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            sb.append("rider/retreat?api_token=").append(UserPreferences.TokenVerify.getToken());
            return sb.toString();
        }

        @Override
        public Map<String, String> createParameters() {
            Map<String, String> params = new HashMap<>();
            // The city code is sent as given. If setCityCode was never called, the map holds a
            // null value for "citycode".
            params.put("citycode", mCityCode);
            return params;
        }
    }
}
