package com.telrilor.webike;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: toasts, field checks and size conversions.
 */
public class Utils {

    /**
     * Mainland mobile numbers: 11 digits, a 1 then 3 to 9.
     */
    private static final String PHONE_PATTERN = "^1[3-9]\\d{9}$";

    /**
     * Shows a short toast on the application context, so it outlives the screen that asked.
     */
    public static void showTost(String msg) {
        // Uses the application context, so no Activity is needed.
        Toast.makeText(WEBikeApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the field holds nothing but spaces.
     */
    public static boolean isNull(EditText editText) {
        // Also true for an empty field; a null EditText throws.
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean matchPhoneNum(String phoneNum) {
        // Null gives false. matches needs the whole string, so surrounding spaces fail, and so
        // does a second digit of 2.
        return phoneNum != null && phoneNum.matches(PHONE_PATTERN);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to nearest: 3 dp at density 1.5 is 4.5, which becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The platform's status bar height, or 0 where the platform names none.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
