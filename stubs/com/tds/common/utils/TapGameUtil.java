/*
 * Stand-in for the common module's installed-app check, through PackageManager.
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class TapGameUtil {
    private TapGameUtil() {}

    public static boolean isTapClientInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
