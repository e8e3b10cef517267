/*
 * Builds a Volley GET to rider/unfinished whose only parameter is the API token in the query
 * string. The Builder holds just the two listeners, and build() makes the URL and the request in
 * one step, with no body. The reply JSON comes back unchanged.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the signed-in rider's accepted journey that is not finished yet.
 */
public class RiderCheckUnfinishOrderRequest extends BaseRequest<JSONObject> {

    public RiderCheckUnfinishOrderRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * The reply goes back as it came, for the listener to read.
     */
    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setListener(Response.Listener<JSONObject> listener) {
            this.listener = listener;
            return this;
        }
        public Builder setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }
        public RiderCheckUnfinishOrderRequest build() {
            // The token is read at this point. A request built now and sent later still carries
            // what getToken returned here.
            final String url = createUrl();
            return new RiderCheckUnfinishOrderRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            sb.append("rider/unfinished?api_token=").append(UserPreferences.TokenVerify.getToken());
            return sb.toString();
        }
    }
}
