package com.telrilor.webike.network.RequestUtil;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telrilor.webike.R;
import com.telrilor.webike.WEBikeApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every WEBike request: the server answers with a JSON object, which the subclass turns
 * into the value handed to the listener.
 */
public abstract class BaseRequest<T> extends Request<T> {
    /**
     * The server's address, a setting in the string resource webike_base_url; ends with "/".
     */
    public static final String WEBIKE_BASE_URL =
            WEBikeApplication.getAppContext().getString(R.string.webike_base_url);

    /**
     * May be null. deliverResponse then drops the parsed result.
     */
    private final Response.Listener<T> mListener;

    public BaseRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry comes from the response headers, so Volley's caching follows what
            // the server sends.
            return Response.success(doParseNetworkResponse(readBody(response)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            // A body that is not a JSON object, or a charset the platform does not know, reaches
            // the error listener as a ParseError instead of being thrown.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * An error answer carries {"message": "..."}; that message becomes the error's message.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // This is null when no answer arrived, as with a timeout or no connection. The original
        // error is then returned.
        NetworkResponse response = volleyError.networkResponse;
        if (response != null && response.data != null) {
            try {
                // The original error is kept as the cause. A body without "message", or one that
                // is not JSON, returns the original error unchanged.
                return new VolleyError(readBody(response).getString("message"), volleyError);
            } catch (JSONException | UnsupportedEncodingException e) {
                return volleyError;
            }
        }
        return volleyError;
    }

    /**
     * The answer's body as a JSON object, read in the charset of its headers (UTF-8 by default).
     */
    private static JSONObject readBody(NetworkResponse response)
            throws JSONException, UnsupportedEncodingException {
        // An empty body or a JSON array throws JSONException here.
        return new JSONObject(new String(response.data,
                HttpHeaderParser.parseCharset(response.headers, "utf-8")));
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * The form params sent as the POST or PUT body.
     */
    protected Map<String, String> getPackParams(Map<String, String> params) {
        // The default passes the map through. Subclasses route getParams through here, so a change
        // to packing applies to every request.
        return params;
    }

    /**
     * Anything this throws becomes a ParseError in parseNetworkResponse.
     */
    protected abstract T doParseNetworkResponse(JSONObject response)
            throws JSONException, UnsupportedEncodingException;
}
