/*
 * Shows completed routes in a RecyclerView, one row per RouteJourneyDetailModel with its creation
 * time, departure and destination. The adapter keeps the caller's list by reference, so
 * getItemCount and binding read whatever that list holds at the time, and the caller must notify
 * the adapter after changing it. Tapping a row opens CompleteTripDetailActivity with that row's
 * user id and order id as extras.
 */
package com.telrilor.webike.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilor.webike.R;
import com.telrilor.webike.model.RouteJourneyDetailModel;
import com.telrilor.webike.ui.activity.CompleteTripDetailActivity;

import java.util.List;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
    /**
     * Extra keys: the detail activity finds the values only under these exact strings.
     */
    private final String USER_ID = "User_Id";
    private final String ORDER_ID = "Order_Id";

    private Context mContext;
    private List<RouteJourneyDetailModel> mRouteList;

    public RouteAdapter(Context context, List<RouteJourneyDetailModel> routeList) {
        mContext = context;
        mRouteList = routeList;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but with attachToRoot false, because
        // RecyclerView attaches the view itself.
        RouteViewHolder holder = new RouteViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_route, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        final RouteJourneyDetailModel routeJourneyDetailModel = mRouteList.get(position);
        holder.dateTv.setText(routeJourneyDetailModel.getmCreatedTime());
        holder.departureNameTv.setText(routeJourneyDetailModel.getmDepartureName());
        holder.destinationNameTv.setText(routeJourneyDetailModel.getmDestinationName());

        // Each rebind of a recycled holder replaces the old listener, so a click always uses the
        // model captured for the current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CompleteTripDetailActivity.class);
                Bundle bundle = new Bundle();
                // The user id goes in as an int and the order id as a String, so the reader must
                // use the matching typed getters.
                bundle.putInt(USER_ID, routeJourneyDetailModel.getmUid());
                bundle.putString(ORDER_ID, routeJourneyDetailModel.getmOrderId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRouteList.size();
    }

    /**
     * Caches the three row TextViews so that binding does not repeat the findViewById lookups.
     */
    class RouteViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv;
        TextView departureNameTv;
        TextView destinationNameTv;

        public RouteViewHolder(View view) {
            super(view);
            dateTv = (TextView) view.findViewById(R.id.date_tv);
            departureNameTv = (TextView) view.findViewById(R.id.start_tv);
            destinationNameTv = (TextView) view.findViewById(R.id.destination_tv);
        }
    }
}
