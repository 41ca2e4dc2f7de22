/*
 * Holds an order's state read from a response JSON; status is -1 when the key is missing, and
 * otherwise it is a code that can be compared with the OrderStatus codes.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import org.json.JSONObject;

@Keep
public class OrderInfo {
    public String goodsOpenId;
    public String orderChannel;
    public String orderId;
    public int status;
    public boolean isTester;
    public String extra;

    public OrderInfo(JSONObject responseJson) {
        this.goodsOpenId = responseJson.optString("goods_open_id");
        this.orderChannel = responseJson.optString("channel");
        this.orderId = responseJson.optString("order_id");
        this.status = responseJson.optInt("status", -1);
        this.isTester = responseJson.optBoolean("is_tester", false);
        this.extra = responseJson.optString("extra");
    }
}
