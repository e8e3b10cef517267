/*
 * Shows a bottom-anchored sheet with a price and three payment choices, and reports which one the
 * user taps. Each choice's click listener sends an empty message carrying one of three integer
 * codes to the handler given at construction, then dismisses the dialog. The dialog keeps no
 * result of its own, so that message is its only output.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilor.webike.R;
import com.telrilor.webike.WeakReferenceHandler;

public class PaymentDialog extends Dialog {
    /**
     * Only the message's what value reaches the handler, so these three codes are all the receiver
     * can use to tell the choices apart and must match the numbers it compares against.
     */
    private static final int PAYMENT_CHARGE = 17;
    private static final int PAYMENT_WECHAT = 18;
    private static final int PAYMENT_ALIPAY = 19;

    private Context mContext;
    private LinearLayout mWalletPay;
    private LinearLayout mWechatPay;
    private LinearLayout mAlipay;
    private TextView mPriceTv;
    private WeakReferenceHandler mHandler;
    private String price;

    public PaymentDialog(Context context, WeakReferenceHandler handler, String price) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mHandler = handler;
        this.price = price;

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_payment, null);
        setContentView(view);

        mWalletPay = (LinearLayout) view.findViewById(R.id.payment_type_wallet);
        mWechatPay = (LinearLayout) view.findViewById(R.id.payment_type_wechat);
        mAlipay = (LinearLayout) view.findViewById(R.id.payment_type_alipay);
        mPriceTv = (TextView) view.findViewById(R.id.payment_count);


        // The price string is displayed exactly as passed, with no formatting.
        mPriceTv.setText(price);

        mWalletPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(PAYMENT_CHARGE);
                dismiss();
            }
        });

        mWechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(PAYMENT_WECHAT);
                dismiss();
            }
        });

        mAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(PAYMENT_ALIPAY);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window is positioned and animated after super.show(), so every call to show
        // reapplies the bottom gravity and animation style.
        super.show();
        //获得窗口对象
        android.view.Window window = getWindow();

        //设置窗口位置
        window.setGravity(Gravity.BOTTOM);

        //设置窗口动画
        window.setWindowAnimations(R.style.popwindow_anim_style);
    }
}
