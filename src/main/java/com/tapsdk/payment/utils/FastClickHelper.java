package com.tapsdk.payment.utils;

import android.os.SystemClock;

public class FastClickHelper {

    private static int MIN_CLICK_INTERVAL = 200;
    private long lastClickTime = -1;

    public boolean isFastClick() {
        // SystemClock.elapsedRealtime() is the current time when the device starts up to the present, including deep sleep time, in milliseconds.
        long currentTime = SystemClock.elapsedRealtime();
        // The first call (lastClickTime -1) is never fast; a fast click keeps lastClickTime, so
        // the 200 ms window counts from the last accepted click.
        if (lastClickTime != -1 && currentTime - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }
}
