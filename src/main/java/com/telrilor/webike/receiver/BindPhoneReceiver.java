package com.telrilor.webike.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrilor.webike.ui.dialog.LoginDialog;

/**
 * On the "com.bind.phone" broadcast, asks the user to sign in with a phone number.
 */
public class BindPhoneReceiver extends BroadcastReceiver {
    /**
     * This activity is kept for as long as the receiver lives.
     */
    private Activity mActivity;

    public BindPhoneReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A dialog needs a live window, so nothing is shown once the activity is finishing.
        if (!mActivity.isFinishing()) {
            new LoginDialog(mActivity).show();
        }
    }
}
