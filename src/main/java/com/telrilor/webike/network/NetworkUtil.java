package com.telrilor.webike.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrilor.webike.WEBikeApplication;

/**
 * Reads the current connection type from the platform.
 */
public class NetworkUtil {

    /**
     * No connection at all.
     */
    public static final int TYPE_NONE = -1;

    /**
     * The type of the active connection (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or
     * TYPE_NONE when nothing is connected.
     */
    public static int getNetworkType() {
        // Uses the application context, so it can be called without an Activity.
        ConnectivityManager manager = (ConnectivityManager) WEBikeApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is still connecting both count as none.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }
}
