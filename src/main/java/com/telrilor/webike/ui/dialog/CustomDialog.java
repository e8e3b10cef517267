/*
 * Builds a message dialog with a left and a right button. create must run before show, and each
 * call makes a new dialog from the builder's current values, so one builder can produce several
 * dialogs.
 */
package com.telrilor.webike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrilor.webike.R;

/**
 * Two-button confirmation dialog made through its Builder; either button runs its listener and
 * closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Every instance uses the ActionSheetDialog theme.
        super(context, R.style.ActionSheetDialog);
    }

    /**
     * Holds the values only; nothing is inflated until create.
     */
    public static class Builder {
        private Context mContext;
        private String mMessage;
        private String mLeftText;
        private String mRightText;
        private DialogInterface.OnClickListener mLeftListener;
        private DialogInterface.OnClickListener mRightListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setLeftText(String text, DialogInterface.OnClickListener listener) {
            mLeftText = text;
            mLeftListener = listener;
            return this;
        }

        public Builder setRightText(String text, DialogInterface.OnClickListener listener) {
            mRightText = text;
            mRightListener = listener;
            return this;
        }

        /**
         * The left button answers BUTTON_NEGATIVE and the right one BUTTON_POSITIVE; texts not set
         * keep the layout's words.
         */
        public CustomDialog create() {
            // Final so the click handlers below can pass this instance to the listeners.
            final CustomDialog dialog = new CustomDialog(mContext);
            // Inflated without a parent, so the layout root's own layout params are ignored.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom, null);
            dialog.setContentView(view);

            TextView messageTv = (TextView) view.findViewById(R.id.message_tv);
            Button leftBtn = (Button) view.findViewById(R.id.left_btn);
            Button rightBtn = (Button) view.findViewById(R.id.right_btn);

            // An unset message passes null, which TextView shows as empty text.
            messageTv.setText(mMessage);
            if (mLeftText != null) {
                leftBtn.setText(mLeftText);
            }
            if (mRightText != null) {
                rightBtn.setText(mRightText);
            }

            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it can still use the dialog; without a
                    // listener the button only closes the dialog.
                    if (mLeftListener != null) {
                        mLeftListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                }
            });
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the left button, with BUTTON_POSITIVE as the code.
                    if (mRightListener != null) {
                        mRightListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
