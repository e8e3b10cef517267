/*
 * Builds a Volley PUT request that changes the current user's nickname and avatar. The Builder
 * collects the values, and build() fixes the URL once. The user id comes from the LoginUser
 * singleton and the token from UserPreferences, and every value travels in the query string
 * because createParameters returns an empty map. The reply JSON is handed to the listener
 * unchanged.
 */
package com.telrilor.webike.network.Request;

import com.android.volley.Response;
import com.telrilor.webike.UserPreferences;
import com.telrilor.webike.model.LoginUser;
import com.telrilor.webike.network.RequestUtil.BaseRequest;
import com.telrilor.webike.network.RequestUtil.IPutRequestBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoRequest extends BaseRequest<JSONObject> {
    private static final String TAG = "EditUserInfoRequest";

    public EditUserInfoRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    /**
     * No fields are extracted, so listeners receive the whole response object.
     */
    @Override
    protected JSONObject doParseNetworkResponse(JSONObject response) throws JSONException {
        return response;
    }
    public static class Builder implements IPutRequestBuilder {
        private String mNickname;
        private String mAvatar;
        private Response.Listener<JSONObject> listener;
        private Response.ErrorListener errorListener;

        public Builder setNickname(String nickname) {
            mNickname = nickname;
            return this;
        }
        public Builder setAvatar(String avatar) {
            mAvatar = avatar;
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
        public EditUserInfoRequest build() {
            // The URL, including the uid and token, is captured here. Setter calls made after
            // build() don't reach this request.
            final String url = createUrl();
            EditUserInfoRequest request = new EditUserInfoRequest(IPutRequestBuilder.METHOD, url, listener, errorListener) {
                @Override
                public Map<String, String> getParams() {
                    // Delegates to the Builder each time Volley asks for the body parameters. Here
                    // that map is always empty.
                    return getPackParams(Builder.this.createParameters());
                }
            };
            return request;
        }
        @Override
        public String createUrl() {
            StringBuilder sb = new StringBuilder(WEBIKE_BASE_URL);
            // Nickname and avatar are URL-encoded, so spaces, & and # or Chinese text arrive whole.
            try {
                // URLEncoder.encode throws NullPointerException on null, so both setNickname and
                // setAvatar must be called before build(). A nickname of "a b&c" is sent as
                // "a+b%26c".
                sb.append("user/").append(LoginUser.getInstance().getmUid()).append("?api_token=")
                        .append(UserPreferences.TokenVerify.getToken())
                        .append("&nickname=").append(URLEncoder.encode(mNickname, "UTF-8"))
                        .append("&avatar=").append(URLEncoder.encode(mAvatar, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there.
            }
            String url = sb.toString();
            return  url;
        }

        @Override
        public Map<String, String> createParameters() {
            // Left empty on purpose, because the nickname and avatar are already in the URL.
            Map<String, String> params = new HashMap<>();
            return params;
        }
    }
}
