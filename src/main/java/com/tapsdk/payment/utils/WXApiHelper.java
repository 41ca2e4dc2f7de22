package com.tapsdk.payment.utils;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat environment check and processing.
 */
public final class WXApiHelper {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private volatile static WXApiHelper sInstance;
    private IWXAPI wxApi;
    public String wxAppId;

    private WXApiHelper() {}

    public static WXApiHelper getInstance() {
        if (sInstance == null) {
            synchronized (WXApiHelper.class) {
                if (sInstance == null) {
                    sInstance = new WXApiHelper();
                }
            }
        }
        return sInstance;
    }

    public void initWXApi(final Context context, final String wxAppId) {
        try {
            // wxAppId is stored before the API is created, so it keeps the new value even if
            // creation or registration throws.
            this.wxAppId = wxAppId;
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId);
            // Register the app to WeChat.
            wxApi.registerApp(wxAppId);
        } catch (Throwable t) {
            TapPaymentLogger.w("createWXApi error: " + t);
        }
    }


    /**
     * Null until initWXApi has created the API.
     */
    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Determine if the WeChat SDK is present.
     * @return true if WeChat is enabled; false if WeChat is disabled.
     */
    public boolean isWXPayEnable() {
        try {
            return null != Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
        } catch (Throwable t) {
            TapPaymentLogger.w("");
            return false;
        }
    }
}
