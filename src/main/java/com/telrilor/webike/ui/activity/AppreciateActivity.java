/*
 * Shows a static thank-you layout whose only behaviour is the back arrow. onCreate sets the layout
 * and then wires the listener, so initViews must run before initListeners or the click binding
 * would reach a null view.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telrilor.webike.R;

/**
 * A plain thank-you screen opened from the rating dialog's appreciate link.
 */
public class AppreciateActivity extends WEBikeBaseActivity {
    private static final String TAG = "AppreciateActivity";

    private Context mContext;

    private ImageView mBackImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_appreciate);

        initViews();
        initListeners();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen opened this one.
                finish();
            }
        });
    }
}
