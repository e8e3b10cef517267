/*
 * Shows the recharge layout as a sheet anchored to the bottom of the screen with the slide
 * animation, reapplied on each show; this class attaches no listeners and returns no result.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.telrilor.webike.R;

public class RechargeDialog extends Dialog {
    private static final String TAG = "RechargeDialog";

    private Context mContext;

    public RechargeDialog(Context context) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_recharge, null);
        setContentView(view);
    }

    @Override
    public void show() {
        super.show();
        //获得窗口对象
        android.view.Window window = getWindow();

        //设置窗口位置
        window.setGravity(Gravity.BOTTOM);

        //设置窗口动画
        window.setWindowAnimations(R.style.popwindow_anim_style);
    }
}
