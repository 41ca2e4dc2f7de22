/*
 * Stand-in for the WeChat SDK's API factory; a billing service, not rebuilt. A request goes out
 * only when the WeChat app (com.tencent.mm) is installed, and no payment ever completes.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelpay.PayReq;

public final class WXAPIFactory {
    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWeChatInstalled();
            }

            @Override
            public boolean sendReq(PayReq req) {
                // Nothing is sent here, unlike the SDK, which opens WeChat.
                return req != null && appId != null && appId.equals(req.appId) && isWeChatInstalled();
            }

            private boolean isWeChatInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
