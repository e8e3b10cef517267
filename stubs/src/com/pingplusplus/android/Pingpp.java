/*
 * Stand-in for the Ping++ payment SDK, which no registry here serves. Ping++ is a billing service,
 * so this does not take payments: every payment answers unpaid ("fail"), returned the way the SDK
 * returns it, to the calling activity's onActivityResult with request code 1010, RESULT_OK and the
 * extra "pay_result". Only a test's own call to setPayResult may choose another answer.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Pingpp {
    private static final int REQUEST_CODE_PAYMENT = 1010;
    private static String sPayResult = "fail";

    /**
     * For tests only: the answer that later payments return.
     */
    public static void setPayResult(String payResult) {
        sPayResult = payResult;
    }

    /**
     * Answers the payment for the given charge (JSON) asynchronously, after the caller returns,
     * as the payment screen of the SDK would.
     */
    public static void createPayment(final Activity activity, String charge) {
        final Intent data = new Intent();
        data.putExtra("pay_result", sPayResult);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Calls onActivityResult directly rather than opening the SDK's payment
                    // activity, so the charge is never read.
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
