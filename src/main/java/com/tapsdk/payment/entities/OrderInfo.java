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

    /**
     * status defaults to -1 when absent, which matches no OrderStatus code, since those run from 2
     * to 10.
     */
    public OrderInfo(JSONObject responseString) {
        this.goodsOpenId = responseString.optString("goods_open_id");
        this.orderChannel = responseString.optString("channel");
        this.orderId = responseString.optString("order_id");
        this.status = responseString.optInt("status", -1);
        this.isTester = responseString.optBoolean("is_tester", false);
        this.extra = responseString.optString("extra");
    }
}
