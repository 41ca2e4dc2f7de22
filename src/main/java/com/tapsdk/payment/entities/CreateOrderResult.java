/*
 * Holds the fields of an order-creation response; optString gives an empty string for a missing
 * key, and isTester is false when is_test is absent.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import org.json.JSONObject;

@Keep
public class CreateOrderResult {
    public String payUrl;
    public String orderChannel;
    public String orderId;
    public boolean isTester;

    public CreateOrderResult(JSONObject responseJson) {
        this.payUrl = responseJson.optString("pay_return_content");
        this.orderChannel = responseJson.optString("channel");
        this.orderId = responseJson.optString("order_id");
        this.isTester = responseJson.optBoolean("is_test", false);
    }
}
