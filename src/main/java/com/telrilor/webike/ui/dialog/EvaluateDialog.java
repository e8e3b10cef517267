/*
 * Lets a passenger rate a finished trip and shows the rider name and phone number the caller
 * passes in. Each change of the rating bar is stored in rate. The complete button always dismisses
 * and, only when a rating above zero was chosen, sends a PassengerEstimateRequest with the order
 * id and rating through the shared Volley queue. The like and report links each dismiss and open
 * another activity; the report link also carries the order id.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.network.Request.PassengerEstimateRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.activity.AppreciateActivity;
import com.telrilor.webike.ui.activity.ReportActivity;

import org.json.JSONObject;

public class EvaluateDialog extends Dialog {
    /**
     * ReportActivity can read the order id only under this exact key.
     */
    private static final String ORDER_ID = "OrderId";

    private Context mContext;

    private String mRiderName;
    private String mRiderPhone;
    private String mOrderId;

    /**
     * Starts at 0, meaning no rating yet; the submit path treats 0 as nothing to send.
     */
    private float rate = 0f;

    private RatingBar mEvaluateRB;
    private Button mCompleteBtn;

    private TextView mLikeTv;
    private TextView mReportTv;
    private TextView mNameTv;
    private TextView mPhoneTv;

    public EvaluateDialog(Context context, String name, String phone, String orderId) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mRiderName = name;
        mRiderPhone = phone;
        mOrderId = orderId;

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_evaluate, null);
        setContentView(view);
        mEvaluateRB = (RatingBar) view.findViewById(R.id.rc_rate);
        mCompleteBtn = (Button) view.findViewById(R.id.complete_btn);
        mLikeTv = (TextView) view.findViewById(R.id.like_tv);
        mReportTv = (TextView) view.findViewById(R.id.report_tv);
        mNameTv = (TextView) view.findViewById(R.id.user_name_tv);
        mNameTv.setText(mRiderName);
        mPhoneTv = (TextView) view.findViewById(R.id.phone_tv);
        mPhoneTv.setText(mRiderPhone);

        mLikeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the activity starts, so the dialog is no longer showing when
                // the user comes back.
                dismiss();
                Intent intent = new Intent(mContext, AppreciateActivity.class);
                mContext.startActivity(intent);
            }
        });
        mReportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mContext, ReportActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(ORDER_ID, mOrderId);
                intent.putExtras(bundle);

                mContext.startActivity(intent);
            }
        });

        mEvaluateRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Every change is recorded, including ones not made by the user, because fromUser
                // is ignored; the last value before complete is tapped is what gets sent.
                rate = rating;
            }
        });

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // For example, a user who never touches the stars leaves rate at 0, so tapping
                // complete just closes the dialog and sends no request.
                if (rate > 0) {
                    PassengerEstimateRequest passengerEstimateRequest = new PassengerEstimateRequest.Builder()
                            .setOrderId(mOrderId)
                            .setRate(rate)
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The raw error text is shown; there is no retry, because the
                                    // dialog is already dismissed.
                                    Utils.showTost(error.toString());
                                }
                            })
                            .setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Utils.showTost("评价成功");
                                }
                            })
                            .build();

                    // The queue singleton is obtained through the dialog's context; responses
                    // arrive after dismissal, so both listeners only show toasts.
                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                    requestQueue.add(passengerEstimateRequest);
                }
            }
        });
    }
}
