package com.tapsdk.payment.base;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.entities.CreateOrderResult;

/**
 * 接入的支付渠道统一接口
 */
public interface IPayTask {

    /**
     * APP 支付成功回调信号
     */
    String ACTION_APP_PAY_SUCCESS = "action_appPaySuccess";

    /**
     * APP 支付取消回调信号
     */
    String ACTION_APP_PAY_CANCEL = "action_appPayCancel";

    /**
     * APP 支付报错回调信号
     */
    String ACTION_APP_PAY_ERROR = "action_appPayError";

    /**
     * APP 支付 - 调起交易参数
     */
    String EXTRA_APP_PAY_ORDER_INFO = "extra_appPayOrderInfo";

    /**
     * APP 支付 - 是否是内测玩家
     */
    String EXTRA_APP_PAY_USER_IS_TESTER = "extra_appPayUserIsTester";

    /**
     * APP 支付出错时错误信息
     */
    String EXTRA_APP_PAY_ERROR_MSG = "extra_appPayErrorMessage";

    /**
     * 发起支付流程
     *
     * @param payOrderInfo     {@link CreateOrderResult} 包含有支付任务所必须参数的订单信息
     * @param purchaseCallback {@link PurchaseCallback} 发起订单结果的回调
     */
    void startPay(CreateOrderResult payOrderInfo,
                  PurchaseCallback purchaseCallback);

    /**
     * @return 支付渠道类型描述
     */
    String getPayChannelType();

}
