/*
 * Shows one finished journey fetched from the server. onCreate reads the ids from the starting
 * intent, binds the views, then queues a GetJourneyDetailRequest on the shared queue. Its listener
 * copies fields of the reply's journey object into the text views, and any failure is shown as a
 * toast.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.network.Request.GetJourneyDetailRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One finished journey: departure, destination, distance, price and date, loaded by order id.
 */
public class CompleteTripDetailActivity extends WEBikeBaseActivity {
    private static final String TAG = "CompleteTripDetailActivity";
    /**
     * The keys RouteAdapter writes: the user id as an int, the order id as a String.
     */
    private static final String USER_ID = "User_Id";
    private static final String ORDER_ID = "Order_Id";

    private Context mContext;

    private int mUserId;
    /**
     * Passed to the detail request as the key of the journey to load.
     */
    private String mOrderId;

    private ImageView mBackImg;
    private TextView mDepartureTv;
    private TextView mDestinationTv;
    private TextView mDistanceTv;
    private TextView mPriceTv;
    private TextView mDateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_complete_trip_detail);

        // The intent must carry extras: with none, getExtras returns null and the next line
        // throws.
        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the key is absent; the request itself uses only the order id.
        mUserId = bundle.getInt(USER_ID);
        mOrderId = bundle.getString(ORDER_ID);

        initViews();
        initListeners();
        // initDatas comes last because its listener writes into the views that initViews looks up.
        initDatas();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mDepartureTv = (TextView) findViewById(R.id.departure_tv);
        mDestinationTv = (TextView) findViewById(R.id.destination_tv);
        mDistanceTv = (TextView) findViewById(R.id.distance_tv);
        mPriceTv = (TextView) findViewById(R.id.price_tv);
        mDateTv = (TextView) findViewById(R.id.date_tv);
    }

    private void initListeners() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDatas() {
        GetJourneyDetailRequest getJourneyDetailRequest = new GetJourneyDetailRequest.Builder()
                .setOrderId(mOrderId)
                .setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Fields are set one by one, so a missing key stops the rest. For
                            // example, without final_price the departure, destination and distance
                            // are shown, while the price and date keep the layout's text.
                            JSONObject journey = response.getJSONObject("journey");
                            mDepartureTv.setText(journey.getString("departure_name"));
                            mDestinationTv.setText(journey.getString("destination_name"));
                            // The server's distance and price strings get a unit suffix appended;
                            // no number formatting is done.
                            mDistanceTv.setText(journey.getString("distance") + "公里");
                            mPriceTv.setText(journey.getString("final_price") + "元");
                            mDateTv.setText(journey.getString("created_at"));
                        } catch (JSONException e) {
                            // The exception's text is shown as is.
                            Utils.showTost(e.toString());
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.showTost(error.toString());
                    }
                }).build();

        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        // Adding to the queue sends the request asynchronously; the listeners run later, after
        // onCreate has returned.
        requestQueue.add(getJourneyDetailRequest);
    }
}
