/*
 * Lets a passenger type a complaint about one order and send it. The order id comes from the
 * starting intent. The send button checks the text, builds a PassengerReportRequest with the order
 * id and the trimmed text, and queues it on the shared request queue. A toast reports the outcome,
 * and the screen closes only when the server accepts.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.network.Request.PassengerReportRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;

import org.json.JSONObject;

/**
 * Sends the passenger's report about the rider of one order.
 */
public class ReportActivity extends WEBikeBaseActivity {
    private static final String TAG = "ReportActivity";
    /**
     * The key EvaluateDialog writes the order id under.
     */
    private static final String ORDER_ID = "OrderId";

    private Context mContext;
    private String mOrderId;

    private ImageView mBackImg;
    private EditText mReportEt;
    private Button mSendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_report);
        // getStringExtra returns null when the key is absent, and the request is then built with a
        // null order id.
        mOrderId = getIntent().getStringExtra(ORDER_ID);

        initViews();
        initListeners();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mReportEt = (EditText) findViewById(R.id.report_et);
        mSendBtn = (Button) findViewById(R.id.send_btn);
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing.
                if (Utils.isNull(mReportEt)) {
                    // A prompt toast asks for text and nothing is queued.
                    Utils.showTost("请输入举报内容");
                } else {
                    // Each tap that passes the check queues a new request; the button stays
                    // enabled while one is in flight, so repeated taps queue repeated requests.
                    PassengerReportRequest passengerReportRequest = new PassengerReportRequest.Builder()
                            .setOrderId(mOrderId)
                            .setContent(mReportEt.getText().toString().trim())
                            .setErrorListener(new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Failures show the error's toString as a toast.
                                    Utils.showTost(error.toString());
                                }
                            })
                            .setListener(new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A confirmation toast is shown before the screen closes.
                                    Utils.showTost("举报成功");
                                    // Closes only on success, so a failed send can be retried.
                                    finish();
                                }
                            }).build();

                    RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
                    requestQueue.add(passengerReportRequest);
                }
            }
        });
    }
}
