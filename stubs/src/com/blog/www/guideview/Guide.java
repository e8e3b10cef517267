/*
 * Stand-in for the GuideView library (com.blog.www.guideview), which no registry here serves: a
 * small working replacement with only what the app calls. A guide dims the activity's window,
 * leaves its target clear and places each component's view beside the target.
 */
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder mBuilder;
    private boolean mCheckLocInWindow;
    private FrameLayout mMaskView;

    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    /** True measures the target within the window, false on the whole screen. */
    public void setShouldCheckLocInWindow(boolean checkLocInWindow) {
        mCheckLocInWindow = checkLocInWindow;
    }

    public void show(Activity activity) {
        View target = mBuilder.mTargetView;
        int[] location = new int[2];
        if (mCheckLocInWindow) {
            target.getLocationInWindow(location);
        } else {
            target.getLocationOnScreen(location);
        }
        int padding = mBuilder.mPadding;
        RectF targetRect = new RectF(location[0] - padding, location[1] - padding,
                location[0] + target.getWidth() + padding, location[1] + target.getHeight() + padding);
        mMaskView = new MaskView(activity, targetRect);
        mMaskView.setClickable(true);
        if (mBuilder.mOutsideTouchable) {
            mMaskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : mBuilder.mComponents) {
            View view = component.getView(inflater);
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mMaskView.addView(view, place(component, view.getMeasuredWidth(), view.getMeasuredHeight(), targetRect));
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mMaskView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onShown();
        }
    }

    public void dismiss() {
        if (mMaskView == null) {
            return;
        }
        ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        mMaskView = null;
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onDismiss();
        }
    }

    /**
     * Puts a view of the given size on the anchor's side of the target, lined up by the fit
     * position, then moved by the component's offsets.
     */
    private static FrameLayout.LayoutParams place(Component component, int width, int height, RectF target) {
        int anchor = component.getAnchor();
        boolean horizontalSide = anchor == Component.ANCHOR_TOP || anchor == Component.ANCHOR_BOTTOM;
        float start = horizontalSide ? target.left : target.top;
        float end = horizontalSide ? target.right : target.bottom;
        float size = horizontalSide ? width : height;
        float along;
        if (component.getFitPosition() == Component.FIT_START) {
            along = start;
        } else if (component.getFitPosition() == Component.FIT_END) {
            along = end - size;
        } else {
            along = (start + end - size) / 2;
        }
        float x = along;
        float y = along;
        if (anchor == Component.ANCHOR_TOP) {
            y = target.top - height;
        } else if (anchor == Component.ANCHOR_BOTTOM) {
            y = target.bottom;
        } else if (anchor == Component.ANCHOR_LEFT) {
            x = target.left - width;
        } else {
            x = target.right;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = Math.max(0, (int) x + component.getXOffset());
        params.topMargin = Math.max(0, (int) y + component.getYOffset());
        return params;
    }

    /**
     * The dimmed layer; unless the target is to be dimmed too, its rounded area is left out.
     */
    private class MaskView extends FrameLayout {
        private final RectF mTargetRect;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        MaskView(Context context, RectF targetRect) {
            super(context);
            mTargetRect = targetRect;
            mPaint.setColor(Color.argb(mBuilder.mAlpha, 0, 0, 0));
            mPath.setFillType(Path.FillType.EVEN_ODD);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mBuilder.mOverlayTarget) {
                mPath.addRoundRect(mTargetRect, mBuilder.mCorner, mBuilder.mCorner, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
