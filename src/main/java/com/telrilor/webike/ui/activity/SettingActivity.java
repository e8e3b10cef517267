/*
 * Shows the settings rows. Two rows open sub-screens for the account and the common addresses,
 * while the sign-out row clears the stored API token, posts a SignOutEvent and closes this screen.
 * No data is loaded; the screen only wires clicks to the views found in initViews.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilor.webike.EventBus.SignOutEvent;
import com.telrilor.webike.R;
import com.telrilor.webike.UserPreferences;

import de.greenrobot.event.EventBus;

/**
 * Settings: rows for the account and the common addresses, and signing out.
 */
public class SettingActivity extends WEBikeBaseActivity {
    private static final String TAG = "SettingActivity";

    private Context mContext;

    private ImageView mBackImg;
    private TextView mAccountTv;
    private TextView mCommonAddressTv;
    /**
     * The row that signs the user out; there is no confirmation step.
     */
    private TextView mSignOutTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_setting);

        initViews();
        initListeners();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mAccountTv = (TextView) findViewById(R.id.account_tv);
        mCommonAddressTv = (TextView) findViewById(R.id.common_address_tv);
        mSignOutTv = (TextView) findViewById(R.id.sign_out_tv);
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account settings on top of this screen, which stays in the back stack.
                Intent intent = new Intent(mContext, SettingAccountActivity.class);
                startActivity(intent);
            }
        });

        mCommonAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern, for the list of common addresses.
                Intent intent = new Intent(mContext, SettingCommonAddressActivity.class);
                startActivity(intent);
            }
        });

        mSignOutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means signed out; the home screen and both fragments react to
                // the event named for WEBikeActivity.
                UserPreferences.TokenVerify.setToken("");
                // EventBus posts only to subscribers registered at this moment; a screen not
                // registered now misses the event.
                EventBus.getDefault().post(new SignOutEvent(WEBikeActivity.class.getName()));
                // Finishing after the post returns to the screen below; the token is already
                // cleared by then.
                finish();
            }
        });
    }
}
