/*
 * Builds a GET of a price quote that sends no token. The Builder holds a distance and the two
 * listeners. build writes the distance into the query once, and doParseNetworkResponse returns the
 * whole reply object.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the price of a journey of the given distance in km.
 */
public class GetJourneyPriceRequest extends BaseRequest<JSONObject> {

    public GetJourneyPriceRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        /**
         * In kilometres, as the class comment says. It stays 0.0 if setDistance is never called
         * and is then sent as distance=0.0.
         */
        private float mDistance;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setDistance(float distance) {
            mDistance = distance;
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
         * Fixes the URL from the current distance. A later setDistance call needs a new build.
         */
        public GetJourneyPriceRequest build() {
            final String url = createUrl();
            return new GetJourneyPriceRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // StringBuilder.append(float) uses Float.toString, so 3.2f is sent as distance=3.2,
            // with a dot in any locale.
            sb.append("journey/price?distance=").append(mDistance);
            return sb.toString();
        }
    }
}
