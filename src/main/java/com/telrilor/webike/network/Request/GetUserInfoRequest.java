/*
 * Builds a GET of one user's profile by numeric id, signed with the token stored in
 * UserPreferences when build runs. doParseNetworkResponse returns the whole reply object, and the
 * user is read from it outside this class.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IGetRequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET of one user's profile; the reply holds it under "user".
 */
public class GetUserInfoRequest extends BaseRequest<JSONObject> {

    public GetUserInfoRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IGetRequestBuilder {
        /**
         * An int, so it needs no encoding. It stays 0 when setUserId is never called, which gives
         * the path user/0.
         */
        private int mUserId;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setUserId(int userId) {
            mUserId = userId;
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
         * Reads the id and the stored token now. The request keeps that URL even if either of them
         * changes later.
         */
        public GetUserInfoRequest build() {
            final String url = createUrl();
            return new GetUserInfoRequest(IGetRequestBuilder.METHOD, url, listener, errorListener);
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // For id 7 the URL ends in user/7?api_token= followed by the token.
            sb.append("user/").append(mUserId).append("?api_token=")
                    .append(UserPreferences.TokenVerify.getToken());
            return sb.toString();
        }
    }
}
