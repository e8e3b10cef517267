/*
 * Builds a GET for one journey by id. The Builder takes the id and the two listeners. build fixes
 * the URL with the token stored in UserPreferences at that moment. doParseNetworkResponse returns
 * the whole reply object, and the journey is read from it outside this class.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of one journey; the reply holds it under "journey".
 */
public class GetJourneyDetailRequest extends BaseRequest<JSONObject> {

    public GetJourneyDetailRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        // Nothing is unwrapped here, unlike LoginRequest, which returns only its user object.
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        private String mOrderId;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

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
         * The token is read inside createUrl, so it must already be stored. Building before
         * sign-in puts whatever getToken returns at that moment into the URL.
         */
        public GetJourneyDetailRequest build() {
            final String url = createUrl();
            return new GetJourneyDetailRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // For order id 42 the path is journey/42?api_token= followed by the token.
            sb.append("journey/").append(mOrderId).append("?api_token=")
                    .append(UserPreferences.TokenVerify.getToken());
            return sb.toString();
        }
    }
}
