/*
 * Holds one process-wide Volley RequestQueue. The queue is created on the first getInstance call,
 * and later calls ignore their context argument and return the same queue.
 */
package com.telrilor.webike.network.RequestUtil;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class WEBikeRequestQueue {
    private static WEBikeRequestQueue instance;
    private RequestQueue mRequestQueue;

    private WEBikeRequestQueue(Context context) {
        // Uses the application context so that the long-lived queue doesn't keep the caller's
        // Activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls can't create two queues.
     */
    public static synchronized WEBikeRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new WEBikeRequestQueue(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

}
