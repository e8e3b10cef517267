/*
 * Signs in with a form POST of a phone and a code, built the same way as GetVerifyCodeRequest: the
 * anonymous subclass returned by build takes the body from the Builder when Volley asks for it. On
 * the reply, doParseNetworkResponse first stores the token in UserPreferences and then returns
 * only the nested user object. Each request that later reads the stored token therefore depends on
 * this one having succeeded.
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
 * POST that signs in with the phone and its verify code; stores the token and hands the listener
 * the "user" object.
 */
public class LoginRequest extends BaseRequest<JSONObject> {

    public LoginRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * The order matters. The token is stored before the user object is unwrapped, so a reply that
     * has api_token but no user object still replaces the stored token before getJSONObject
     * throws. A reply without api_token throws before anything is stored.
     */
    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        // The token is kept for every signed-in request that follows.
        UserPreferences.TokenVerify.setToken(response.getString("api_token"));
        return response.getJSONObject("user");
    }

    public static class Builder implements IPostRequestBuilder {
        private String mPhoneNum;
        private String mVerifyCode;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setPhoneNum(String phoneNum) {
            mPhoneNum = phoneNum;
            return this;
        }
        public Builder setVerifyCode(String verifyCode) {
            mVerifyCode = verifyCode;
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
        public LoginRequest build() {
            final String url = createUrl();
            // The anonymous subclass builds the form body when Volley asks for it.
            LoginRequest request = new LoginRequest(IPostRequestBuilder.METHOD, url, listener, errorListener) {
                @Override
                public Map<String, String> getParams() {
                    // Calls back into the Builder at send time, so the body holds the phone and
                    // code the builder has at that moment.
                    return getPackParams(Builder.this.createParameters());
                }
            };
            return request;
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            sb.append("login");
            return sb.toString();
        }

        @Override
        public Map<String, String> createParameters() {
            Map<String, String> params = new HashMap<>();
            // Uses the keys phone and code. The phone key is the same one GetVerifyCodeRequest
            // sends.
            params.put("phone", mPhoneNum);
            params.put("code", mVerifyCode);
            return params;
        }
    }
}
