/*
 * Builds a Volley POST request that submits a journey request. The api token goes into the URL.
 * The departure and destination places, the distance and the requester's position go in as form
 * parameters. The Builder's setters collect the values. build() fixes the URL at that moment,
 * while getParams calls createParameters again each time Volley asks, so it reads the Builder
 * fields as they are then. Only the "data" object of the reply reaches the listener.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IPostRequestBuilder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseJourneyRequest extends BaseRequest<JSONObject> {

    public ReleaseJourneyRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws UnsupportedEncodingException, JSONException {
        // getJSONObject throws JSONException when "data" is absent or is not an object, and that
        // exception leaves this method.
        JSONObject data = response.getJSONObject("data");
        return data;
    }
    public static class Builder implements IPostRequestBuilder {
        /**
         * Used only in the URL and never added to the form parameters.
         */
        private String api_token;
        private String departure_name;
        private String departure_city_code;
        /**
         * Coordinates that are never set stay 0.0 and are sent as "0.0". There is no separate
         * "missing" state.
         */
        private double departure_longitude;
        private double departure_latitude;
        private String destination_city_code;
        private String destination_name;
        private double destination_longitude;
        private double destination_latitude;
        /**
         * Sent through Float.toString, so 3.5f becomes "3.5".
         */
        private float distance;
        private double request_longitude;
        private double request_latitude;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setApitoken(String api_token) {
            this.api_token = api_token;
            return this;
        }
        public Builder setDepartureName(String departure_name) {
            this.departure_name = departure_name;
            return this;
        }
        public Builder setDepartureCityCode(String departure_city_code) {
            this.departure_city_code = departure_city_code;
            return this;
        }
        public Builder setDepartureLongitude(double departure_longitude) {
            this.departure_longitude = departure_longitude;
            return this;
        }
        public Builder setDepartureLatitude(double departure_latitude) {
            this.departure_latitude = departure_latitude;
            return this;
        }
        public Builder setDistance(float distance) {
            this.distance = distance;
            return this;
        }
        public Builder setDestinationCityCode(String destination_city_code) {
            this.destination_city_code = destination_city_code;
            return this;
        }
        public Builder setDestinationName(String destination_name) {
            this.destination_name = destination_name;
            return this;
        }
        public Builder setDestinationLongitude(double destination_longitude) {
            this.destination_longitude = destination_longitude;
            return this;
        }
        public Builder setDestinationLatitude(double destination_latitude) {
            this.destination_latitude = destination_latitude;
            return this;
        }
        public Builder setRequestLongitude(double request_longitude) {
            this.request_longitude = request_longitude;
            return this;
        }
        public Builder setRequestLatitude(double request_latitude) {
            this.request_latitude = request_latitude;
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
         * The anonymous subclass ties getParams back to this Builder, so the request keeps a
         * reference to it.
         */
        public ReleaseJourneyRequest build() {
            final String url = createUrl();
            ReleaseJourneyRequest request = new ReleaseJourneyRequest(IPostRequestBuilder.METHOD, url, listener, errorListener) {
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
            // The token is appended as is, with no URL encoding.
            sb.append("journey/request?api_token=").append(api_token);
            String url = sb.toString();
            return  url;
        }

        @Override
        public Map<String, String> createParameters() {
            // Puts in eleven entries whose keys are the server's field names. String fields that
            // were never set go in as null values. Double.toString switches to exponent form below
            // 0.001, so a latitude of 0.0005 is sent as "5.0E-4".
            Map<String, String> params = new HashMap<>();
            params.put("departure_name", departure_name);
            params.put("departure_city_code", departure_city_code);
            params.put("departure_longitude", Double.toString(departure_longitude));
            params.put("departure_latitude", Double.toString(departure_latitude));
            params.put("distance", Float.toString(distance));
            params.put("destination_city_code", destination_city_code);
            params.put("destination_name", destination_name);
            params.put("destination_longitude", Double.toString(destination_longitude));
            params.put("destination_latitude", Double.toString(destination_latitude));
            params.put("request_longitude", Double.toString(request_longitude));
            params.put("request_latitude", Double.toString(request_latitude));
            return params;
        }
    }
}
