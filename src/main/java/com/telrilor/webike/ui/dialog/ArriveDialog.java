/*
 * Confirmation dialog that asks whether the passenger has been delivered to the destination. It
 * reuses the cancel-call layout with its own title and button labels. The cancel button only
 * dismisses. The confirm button dismisses and then sends an empty TRIP_ARRIVE message to the
 * WeakReferenceHandler the caller supplied, so the owner must handle code 561 to act on the
 * arrival.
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

public class ArriveDialog extends Dialog {
    private static final String TAG = "ArriveDialog";
    private static final int TRIP_ARRIVE = 561;

    private Context mContext;

    private TextView mTitleTv;

    private Button mCancelBtn;
    private Button mSureBtn;

    private WeakReferenceHandler mHandler;

    public ArriveDialog(Context context, WeakReferenceHandler handler) {
        super(context, R.style.ActionSheetDialog);
        mContext = context;
        mHandler = handler;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancel_call_rider, null);
        setContentView(view);

        // Looked up through the dialog rather than the inflated view; this works because
        // setContentView has already run.
        mTitleTv = (TextView) findViewById(R.id.desc_tv);
        mTitleTv.setText("确定已将乘客送达目的地？");

        mCancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        mCancelBtn.setText("暂未");

        mSureBtn = (Button) view.findViewById(R.id.sure_btn);
        mSureBtn.setText("确定");
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the handler is notified, so the arrival handling
                // starts with the dialog already closing.
                dismiss();
                mHandler.sendEmptyMessage(TRIP_ARRIVE);
            }
        });
    }
}
