/*
 * Base for the app's Volley error listeners. onErrorResponse turns the error message into a toast,
 * swapping unknown-host failures for a localized network message, and then calls the subclass's
 * handleError. Each public constructor sets only one of tag or parent, and the other stays null.
 */
package com.telrilor.webike.network.RequestUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.WEBikeApplication;

/**
 * Shows a toast for every failure, then hands it to the subclass's handleError.
 */
public abstract class WEBikeErrorListener implements Response.ErrorListener {
    private static final String TAG = WEBikeErrorListener.class.getSimpleName();
    protected String tag;
    protected Object parent;

    /**
     * Sets tag to the class's simple name. The public constructors don't chain to it, so the
     * Object constructor leaves tag null.
     */
    private WEBikeErrorListener() {
        this.tag = TAG;
    }

    /**
     * 在需要更新Listener指向最新Activity的Request中使用
     *
     * @param parent 发出Request的Activity
     */
    public WEBikeErrorListener(Object parent) {
        this.parent = parent;
    }

    /**
     * 在不需要更新Listener指向，也即进程生命周期中保持不变的Request中使用
     *
     * @param tag
     */
    public WEBikeErrorListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String msg = error.getMessage();
        // A message such as "java.net.UnknownHostException: Unable to resolve host" shows
        // R.string.error_net. Any other message, including null or an empty string, is passed to
        // showTost unchanged.
        if (msg != null && !msg.equals("") && msg.startsWith("java.net.UnknownHostException")) {
            Utils.showTost(WEBikeApplication.getAppContext().getString(R.string.error_net));
        } else {
            Utils.showTost(msg);
        }
        // Runs after the toast for every error, whichever branch was taken.
        handleError(error);
    }
    public abstract void handleError(VolleyError error);
}
