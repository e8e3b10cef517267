package com.telrilor.webike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.network.NetworkUtil;

/**
 * Tells the user when the connection is lost; it starts from the type seen when it was made.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * The last type seen, starting from the value passed in.
     */
    private int mNetworkType;

    public NetworkStateReceiver(int networkType) {
        mNetworkType = networkType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int networkType = NetworkUtil.getNetworkType();
        // Only the change from connected to none is reported, once.
        if (networkType == NetworkUtil.TYPE_NONE && mNetworkType != NetworkUtil.TYPE_NONE) {
            Utils.showTost(context.getString(R.string.error_net));
        }
        // This is always stored, so further broadcasts while offline do not repeat the toast.
        // Going offline, back online and offline again gives two toasts.
        mNetworkType = networkType;
    }
}
