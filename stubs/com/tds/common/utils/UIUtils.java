/*
 * Stand-in for the common module's size helpers.
 */
package com.tds.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class UIUtils {
    private UIUtils() {}

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getWindowWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getWindowHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
