/*
 * Adapts a list of AMap input tips to an AdapterView. getView reuses recycled row views through a
 * ViewHolder stored as the view's tag, so findViewById runs only once per inflated row. Each call
 * writes the tip's name and address.
 */
package com.telrilor.webike.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.telrilor.webike.R;

import java.util.List;

/**
 * Lists input tips, one row per tip with its name and address.
 */
public class SearchAddressAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference: the caller refills this list and calls notifyDataSetChanged.
     */
    private List<Tip> mTips;

    public SearchAddressAdapter(Context context, List<Tip> tips) {
        mContext = context;
        mTips = tips;
    }

    @Override
    public int getCount() {
        return mTips.size();
    }

    @Override
    public Object getItem(int position) {
        return mTips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a tip when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached, because the AdapterView
            // attaches the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_address, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its ViewHolder from the branch above.
            holder = (ViewHolder) convertView.getTag();
        }
        Tip tip = mTips.get(position);
        holder.nameTv.setText(tip.getName());
        holder.addressTv.setText(tip.getAddress());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameTv;
        TextView addressTv;
    }
}
