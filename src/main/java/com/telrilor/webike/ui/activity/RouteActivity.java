/*
 * Lists the user's finished journeys in a RecyclerView. onCreate builds the adapter over an empty
 * list, then queues a GetJourneyListRequest. When the reply arrives, its journeys array is turned
 * into RouteJourneyDetailModel items in that same list, and the adapter is told to redraw.
 */
package com.telrilor.webike.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telrilor.webike.R;
import com.telrilor.webike.Utils;
import com.telrilor.webike.model.RouteJourneyDetailModel;
import com.telrilor.webike.network.Request.GetJourneyListRequest;
import com.telrilor.webike.network.RequestUtil.WEBikeRequestQueue;
import com.telrilor.webike.ui.adapter.RouteAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's finished journeys, newest first as the server sends them; a tap opens the
 * journey's details through RouteAdapter.
 */
public class RouteActivity extends WEBikeBaseActivity {
    private static final String TAG = "RouteActivity";

    private Context mContext;

    private ImageView mBackImg;
    private RecyclerView mRouteRv;
    private RouteAdapter mRouteAdapter;
    /**
     * Created with the field, so it exists before initViews hands it to the adapter; it is never
     * replaced, only cleared and refilled.
     */
    private List<RouteJourneyDetailModel> mRouteList = new ArrayList<RouteJourneyDetailModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_route);

        initViews();
        initListeners();
        // initDatas must follow initViews, because the reply handler calls mRouteAdapter.
        initDatas();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mRouteRv = (RecyclerView) findViewById(R.id.route_rv);
        mRouteRv.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter holds mRouteList by reference, so the list is refilled in place below.
        mRouteAdapter = new RouteAdapter(mContext, mRouteList);
        mRouteRv.setAdapter(mRouteAdapter);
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
        GetJourneyListRequest getJourneyListRequest = new GetJourneyListRequest.Builder()
                .setListener(new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray journeys = response.getJSONArray("journeys");
                            // Clearing first means a second reply replaces the rows instead of
                            // appending to them.
                            mRouteList.clear();
                            // One model per array entry, in the array's order; an empty array
                            // leaves an empty list.
                            for (int i = 0; i < journeys.length(); i++) {
                                JSONObject journey = journeys.getJSONObject(i);
                                // Only uid, order_id, departure_name, destination_name and
                                // created_at are kept; a missing or non-integer uid throws, and
                                // the catch below shows the error.
                                mRouteList.add(new RouteJourneyDetailModel(
                                        journey.getInt("uid"),
                                        journey.getString("order_id"),
                                        journey.getString("departure_name"),
                                        journey.getString("destination_name"),
                                        journey.getString("created_at")));
                            }
                            // Needed because the list was changed in place; without it the
                            // RecyclerView keeps showing the old rows.
                            mRouteAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Utils.showTost(e.toString());
                        }
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors show the error's toString; on a first load the
                        // list stays empty.
                        Utils.showTost(error.toString());
                    }
                }).build();

        RequestQueue requestQueue = WEBikeRequestQueue.getInstance(mContext).getRequestQueue();
        requestQueue.add(getJourneyListRequest);
    }
}
