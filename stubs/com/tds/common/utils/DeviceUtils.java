/*
 * Stand-in for the common module's device facts: the locale, and whether this is a sandbox run
 * (not unless a test says so) or a canary run (never here).
 */
package com.tds.common.utils;

import java.util.Locale;

public final class DeviceUtils {
    private static volatile boolean runInSandbox;

    private DeviceUtils() {}

    public static String getCurLanguageDisplayName() {
        return Locale.getDefault().toString();
    }

    public static boolean isRunInSandbox() {
        return runInSandbox;
    }

    public static boolean isRunInCanary() {
        return false;
    }

    public static void setRunInSandbox(boolean sandbox) {
        runInSandbox = sandbox;
    }
}
