/*
 * Builds a GET of the journey list. It takes nothing but the listeners, because the URL names the
 * user only through the token. build reads that token from UserPreferences when it makes the URL,
 * and doParseNetworkResponse returns the whole reply object.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of the signed-in user's finished journeys, as passenger or rider, newest first.
 */
public class GetJourneyListRequest extends BaseRequest<JSONObject> {

    public GetJourneyListRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        // No field is unwrapped here; the result is the full reply object.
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
        /**
         * Build only after sign-in. The token goes into the URL here, and later changes to the
         * token do not reach this request.
         */
        public GetJourneyListRequest build() {
            final String url = createUrl();
            return new GetJourneyListRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // The path is journey/list, and the token is the only query value.
            sb.append("journey/list?api_token=").append(UserPreferences.TokenVerify.getToken());
            return sb.toString();
        }
    }
}
