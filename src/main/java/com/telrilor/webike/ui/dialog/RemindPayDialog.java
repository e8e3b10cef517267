/*
 * Lets the user give a star rating for an order and, on confirm, submits that rating over the
 * network. The rating bar's listener keeps the latest value in a field. The confirm button closes
 * the dialog and, if that value is nonzero, builds a rating request with the order id and adds it
 * to the app-wide Volley queue. The outcome is reported only as a toast, after the dialog is
 * already gone.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.network.Request.RiderEstimateRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;

import org.json.JSONObject;

/**
 * 对乘客进行星级评定
 */
public class RemindPayDialog extends Dialog {
    private Context mContext;
    private TextView mNameTv;
    private TextView mPhoneTv;
    private Button mSureBtn;
    private RatingBar mEvaluateRB;

    /**
     * Stays 0 until the rating bar reports a change, so confirming without touching the stars
     * sends nothing.
     */
    private float rate = 0f;
    private String mOrderId;
    private String mPassengerNameStr;
    private String mPassengerPhoneStr;

    public RemindPayDialog(Context context, String orderId, String passengerNameStr, String passengerPhoneStr) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mOrderId = orderId;
        mPassengerNameStr = passengerNameStr;
        mPassengerPhoneStr = passengerPhoneStr;

        setContentView(R.layout.dialog_remind_pay);

        mSureBtn = (Button) findViewById(R.id.complete_btn);
        mEvaluateRB = (RatingBar) findViewById(R.id.rc_rate);
        mNameTv = (TextView) findViewById(R.id.user_name_tv);
        mPhoneTv = (TextView) findViewById(R.id.phone_tv);

        mNameTv.setText(mPassengerNameStr);
        mPhoneTv.setText(mPassengerPhoneStr);

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog closes at once whether or not a request
                // follows; the request then completes in the background.
                dismiss();
                // 星级评定为0时不调用接口

                if (rate != 0f) {
                    RiderEstimateRequest riderEstimateRequest = new RiderEstimateRequest.Builder()
                            .setOrderId(mOrderId).setRate(rate)
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    Utils.showTost(volleyError.toString());
                                }
                            }).setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    Utils.showTost("评价成功");
                                }
                            }).build();

                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                    requestQueue.add(riderEstimateRequest);
                }
            }
        });

        // Every change updates rate whether or not fromUser is set; for example, picking three
        // stars makes rate 3.0 and confirm sends 3.0, while clearing back to zero stars makes
        // confirm send nothing.
        mEvaluateRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rate = rating;
            }
        });
    }
}
