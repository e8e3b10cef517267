/*
 * Asks the user to confirm cancelling the current trip, with the same layout and flow as the
 * cancel-call dialog. Cancel dismisses. Confirm dismisses and posts an empty CANCEL_TRIP_MSG (275)
 * to the supplied WeakReferenceHandler, and that handler's owner performs the cancellation.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrilor.webike.R;
import com.telrilor.webike.WeakReferenceHandler;

public class CancelTripDialog extends Dialog {
    /**
     * Must match the value the owner's handler checks for; it is kept distinct from the
     * cancel-call code 273.
     */
    private static final int CANCEL_TRIP_MSG = 275;

    private Context mContext;
    private WeakReferenceHandler mHandler;

    private TextView mDescTv;
    private Button mSureBtn;
    private Button mCancelBtn;

    public CancelTripDialog(Context context, WeakReferenceHandler handler) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mHandler = handler;
        // Inflated with a null root, so no parent layout params are applied before setContentView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancel_call_rider, null);
        setContentView(view);
        mDescTv = (TextView) view.findViewById(R.id.desc_tv);
        mCancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        mSureBtn = (Button) view.findViewById(R.id.sure_btn);
        mDescTv.setText("确定取消行程吗?");
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mHandler.sendEmptyMessage(CANCEL_TRIP_MSG);
            }
        });
    }
}
