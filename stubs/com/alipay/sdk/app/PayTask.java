/*
 * Stand-in for the Alipay SDK's PayTask; a billing service, not rebuilt. No Alipay is here, so
 * every payment answers unpaid ("4000") unless a test's own call sets another result status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = orderInfo == null || orderInfo.isEmpty() ? "4001" : resultStatus;
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "订单支付失败");
        result.put("result", "");
        return result;
    }
}
