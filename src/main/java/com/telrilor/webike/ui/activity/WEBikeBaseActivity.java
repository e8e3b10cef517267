/*
 * Supplies a shared handler and a receiver lifecycle that every subclass inherits; a subclass must
 * call through to super.onCreate and super.onDestroy so that registering and unregistering stay
 * paired.
 */
package com.telrilor.webike.ui.activity;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.telrilor.webike.WeakReferenceHandler;
import com.telrilor.webike.network.NetworkUtil;
import com.telrilor.webike.receiver.BindPhoneReceiver;
import com.telrilor.webike.receiver.NetworkStateReceiver;

/**
 * Base for all activities: registers network-state and phone-binding receivers on creation and
 * unregisters them on destruction.
 */
public abstract class WEBikeBaseActivity extends AppCompatActivity implements Handler.Callback {

    private final String TAG = WEBikeBaseActivity.class.getSimpleName();
    /**
     * Custom broadcast action that the phone-binding receiver is registered for.
     */
    private static final String BINDPHONEACTION = "com.bind.phone";

    private NetworkStateReceiver mNetworkReceiver;
    private BindPhoneReceiver mBindPhoneReceiver;

    /**
     * Bound to this activity as its Handler.Callback, so messages sent through it reach
     * handleMessage below.
     */
    protected WeakReferenceHandler mBaseHandler = new WeakReferenceHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is built with the network type read at this moment.
        mNetworkReceiver = new NetworkStateReceiver(NetworkUtil.getNetworkType());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Both receivers are unregistered in onDestroy, so none outlives the activity.
        registerReceiver(mNetworkReceiver, intentFilter);
        mBindPhoneReceiver = new BindPhoneReceiver(this);
        IntentFilter bindPhoneIntentFilter = new IntentFilter();
        bindPhoneIntentFilter.addAction(BINDPHONEACTION);
        registerReceiver(mBindPhoneReceiver, bindPhoneIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mBindPhoneReceiver);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks each message as handled with no action, so the Handler's own
        // handleMessage is not called; a subclass must override this to react.
        return true;
    }
}
