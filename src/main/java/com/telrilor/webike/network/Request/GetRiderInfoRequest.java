/*
 * Builds a GET of the rider for one journey. The Builder takes the token and the order id from the
 * caller instead of reading the stored token. build fixes both into the URL, and
 * doParseNetworkResponse returns the whole reply object.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET that tells whether a rider has taken the journey, and who.
 */
public class GetRiderInfoRequest extends BaseRequest<JSONObject> {

    public GetRiderInfoRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        /**
         * Supplied by the caller. Unlike the sibling requests that read UserPreferences, this one
         * only uses what setToken gave it.
         */
        private String mToken;
        private String mOrderId;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setToken(String token) {
            mToken = token;
            return this;
        }
        public Builder setOrderId(String orderId) {
            mOrderId = orderId;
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
         * setToken and setOrderId should both come first. Any value not set is appended as the
         * text null.
         */
        public GetRiderInfoRequest build() {
            final String url = createUrl();
            return new GetRiderInfoRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // For order 42 and token t the path is journey/42/rider?api_token=t. The token is not
            // percent-encoded and is sent as given.
            sb.append("journey/").append(mOrderId).append("/rider?api_token=").append(mToken);
            return sb.toString();
        }
    }
}
