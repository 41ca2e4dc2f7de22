/*
 * Stand-in for the common module's notch helper: the display cutout's height from the window insets.
 */
package com.tds.common.notch;

import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

public final class NotchTools {
    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    private NotchTools() {}

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public int getNotchHeight(Window window) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
