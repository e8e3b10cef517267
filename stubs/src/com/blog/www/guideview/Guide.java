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
        mMaskView = new MaskView(activity);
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
            mMaskView.addView(component.getView(inflater), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
     * Puts the component's view on the anchor's side of the target, lined up by the fit position,
     * then moved by the component's offsets.
     */
    private static void place(Component component, View view, RectF target) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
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
        int left = Math.max(0, (int) x + component.getXOffset());
        int top = Math.max(0, (int) y + component.getYOffset());
        view.layout(left, top, left + width, top + height);
    }

    /**
     * The dimmed layer; unless the target is to be dimmed too, its rounded area is left out. It
     * measures the target, relative to itself, whenever it is laid out or drawn, so that the clear
     * area and the components follow the target wherever it ends up.
     */
    private class MaskView extends FrameLayout {
        private final RectF mTargetRect = new RectF();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        MaskView(Context context) {
            super(context);
            mPaint.setColor(Color.argb(mBuilder.mAlpha, 0, 0, 0));
            mPath.setFillType(Path.FillType.EVEN_ODD);
            setWillNotDraw(false);
        }

        /** Measures the target relative to this layer and places the components beside it. */
        private void placeAroundTarget() {
            View target = mBuilder.mTargetView;
            int[] location = new int[2];
            int[] origin = new int[2];
            if (mCheckLocInWindow) {
                target.getLocationInWindow(location);
                getLocationInWindow(origin);
            } else {
                target.getLocationOnScreen(location);
                getLocationOnScreen(origin);
            }
            int padding = mBuilder.mPadding;
            float left = location[0] - origin[0];
            float top = location[1] - origin[1];
            mTargetRect.set(left - padding, top - padding,
                    left + target.getWidth() + padding, top + target.getHeight() + padding);
            for (int i = 0; i < getChildCount(); i++) {
                place(mBuilder.mComponents.get(i), getChildAt(i), mTargetRect);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            placeAroundTarget();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            placeAroundTarget();
            mPath.reset();
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mBuilder.mOverlayTarget) {
                mPath.addRoundRect(mTargetRect, mBuilder.mCorner, mBuilder.mCorner, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
