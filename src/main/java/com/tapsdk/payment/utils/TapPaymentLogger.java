/*
 * Static wrappers that log every message under the one "TapPayment" tag. String.valueOf turns a
 * null message into the text "null" instead of passing null on to Log.
 */
package com.tapsdk.payment.utils;

import android.util.Log;

public final class TapPaymentLogger {
    private static final String TAG = "TapPayment";

    private TapPaymentLogger() {}

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        // The throwable's toString becomes the log message, and its stack trace travels as the
        // third argument.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
