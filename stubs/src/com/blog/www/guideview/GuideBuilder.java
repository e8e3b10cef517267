/*
 * Stand-in for the GuideView library (com.blog.www.guideview), which no registry here serves: a
 * small working replacement with only what the app calls. Collects the settings of one guide.
 */
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {
    View mTargetView;
    int mAlpha;
    int mCorner;
    int mPadding;
    boolean mOverlayTarget;
    boolean mOutsideTouchable;
    OnVisibilityChangedListener mListener;
    List<Component> mComponents = new ArrayList<>();

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    /** The view that the guide leaves clear in its dimmed overlay. */
    public GuideBuilder setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    /** Opacity of the overlay, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        mAlpha = alpha;
        return this;
    }

    /** Corner radius of the clear area, in pixels. */
    public GuideBuilder setHighTargetCorner(int corner) {
        mCorner = corner;
        return this;
    }

    /** Room left clear around the target, in pixels. */
    public GuideBuilder setHighTargetPadding(int padding) {
        mPadding = padding;
        return this;
    }

    /** True dims the target too; false leaves it clear. */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        mOverlayTarget = overlayTarget;
        return this;
    }

    /** True: a touch on the overlay outside the components closes the guide; false swallows it. */
    public GuideBuilder setOutsideTouchable(boolean outsideTouchable) {
        mOutsideTouchable = outsideTouchable;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        mListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        mComponents.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}
