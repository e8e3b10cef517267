/*
 * Builds a form POST that sends a phone number. build fixes the URL and returns an anonymous
 * subclass whose getParams asks the Builder for the parameter map and passes it through
 * getPackParams. That subclass keeps a reference to the Builder, so the body is made from the
 * builder's fields when Volley reads it, not when build runs. The reply object is returned whole.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IPostRequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST that asks the server to send a verify code to the phone by SMS.
 */
public class GetVerifyCodeRequest extends BaseRequest<JSONObject> {

    public GetVerifyCodeRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }

    public static class Builder implements IPostRequestBuilder {
        /**
         * Sent as given under the key phone. Nothing in this class checks its format.
         */
        private String mPhoneNumber;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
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
        public GetVerifyCodeRequest build() {
            final String url = createUrl();
            // The anonymous subclass builds the form body when Volley asks for it.
            GetVerifyCodeRequest request = new GetVerifyCodeRequest(IPostRequestBuilder.METHOD, url, listener, errorListener) {
                @Override
                public Map<String, String> getParams() {
                    // Runs each time Volley asks for the body. A setPhoneNumber call made after
                    // build but before sending therefore still changes what is sent.
                    return getPackParams(Builder.this.createParameters());
                }
            };
            return request;
        }

        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // There is no query string: the phone goes in the body, not in the URL.
            sb.append("verifycode");
            return sb.toString();
        }

        @Override
        public Map<String, String> createParameters() {
            // A new map on each call. A null phone is stored as a null value under the key phone.
            Map<String, String> params = new HashMap<>();
            params.put("phone", mPhoneNumber);
            return params;
        }
    }
}
