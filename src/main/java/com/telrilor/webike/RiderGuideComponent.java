/*
 * Supplies the rider guide layout to the guide-view library: getView inflates it with no parent
 * and keeps it, and the fixed settings place it at the top anchor, centred, with zero offsets.
 */
package com.telrilor.webike;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.Component;

public class RiderGuideComponent implements Component {

    private View mContentView;

    @Override
    public View getView(LayoutInflater inflater) {
        mContentView = inflater.inflate(R.layout.component_rider_layout, null);
        return mContentView;
    }

    /**
     * Null until getView has been called.
     */
    public View getContentView() {
        return mContentView;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
