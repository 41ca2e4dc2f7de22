/*
 * Fixed set of order states, each pairing a numeric status code with a Chinese description; the
 * codes run from 2 to 10, and no state has code 0 or 1.
 */
package com.tapsdk.payment.base;

public enum OrderStatus {
    ORDER_PENDING(2, "订单支付中"),
    ORDER_PAID(3, "订单已支付"),
    ORDER_CHARGED(4, "订单已到账"),
    ORDER_OVERDUE(5, "订单已过期"),
    ORDER_FAILED(6, "支付失败"),
    ORDER_REFUNDED(7, "订单已退款"),
    ORDER_INVALIDATED(8, "无效订单"),
    ORDER_UNCONFIGURED(9, "参数未配置"),
    ORDER_CANCELLED(10, "订单已取消");

    int code;
    String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    OrderStatus(int code, String message) {
        this.message = message;
        this.code = code;
    }
}
