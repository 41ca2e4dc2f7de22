/*
 * String names of the supported payment channels; with SOURCE retention the annotation is dropped
 * at compile time and only the constants are used.
 */
package com.tapsdk.payment.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tds.androidx.annotation.NonNull;

@Retention(RetentionPolicy.SOURCE)
public @interface PayChannel {
    @NonNull
    String ALIPAY = "ALI_APP_PAY";
    @NonNull
    String WECHAT_PAY = "WX_APP_PAY";
    @NonNull
    String WECHAT_NATIVE_PAY = "WX_NATIVE_PAY";
}
