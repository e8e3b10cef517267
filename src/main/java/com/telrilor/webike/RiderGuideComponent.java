package com.telrilor.webike;

import android.view.LayoutInflater;
import android.view.View;

import com.blog.www.guideview.Component;

/**
 * Guide component whose view is inflated fresh on each getView call; getContentView returns null
 * until then.
 */
public class RiderGuideComponent implements Component {

    private View mContentView;

    @Override
    public View getView(LayoutInflater inflater) {
        // A null parent means the layout's root layout params are not applied from any container.
        mContentView = inflater.inflate(R.layout.component_rider_layout, null);
        return mContentView;
    }

    public View getContentView() {
        return mContentView;
    }

    @Override
    public int getAnchor() {
        // Anchor and fit-position codes are interpreted by the guide library; the code gives no
        // meaning for 2 or 32.
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 32;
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
