/*
 * Stand-in for the common module's activity liveness checks.
 */
package com.tds.common.utils;

import android.app.Activity;

public final class ActivityUtils {
    private ActivityUtils() {}

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityNotAlive(Activity activity) {
        return !isActivityAlive(activity);
    }
}
