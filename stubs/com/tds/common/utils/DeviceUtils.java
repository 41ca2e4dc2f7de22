/*
 * Stand-in for the common module's device facts: the locale, and whether this is a sandbox or
 * canary run (neither, unless a test says so).
 */
package com.tds.common.utils;

import java.util.Locale;

public final class DeviceUtils {
    private static volatile boolean runInSandbox;
    private static volatile boolean runInCanary;

    private DeviceUtils() {}

    public static String getCurLanguageDisplayName() {
        return Locale.getDefault().toString();
    }

    public static boolean isRunInSandbox() {
        return runInSandbox;
    }

    public static boolean isRunInCanary() {
        return runInCanary;
    }

    public static void setRunInSandbox(boolean sandbox) {
        runInSandbox = sandbox;
    }

    public static void setRunInCanary(boolean canary) {
        runInCanary = canary;
    }
}
