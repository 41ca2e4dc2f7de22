/*
 * Defines the view and presenter halves of the app payment screen: the presenter loads channel
 * data and creates orders, and the view shows loading, channel, error and pay states.
 */
package com.tapsdk.payment.ui.app;

import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tds.common.entities.TapConfig;

public interface IAppPayContract {

    /**
     * Screen callbacks the presenter drives for loading, channel display, errors and payment.
     */
    interface IAppPayView {

        /** 弹出加载框 */
        void showToastLoading(String text);

        /** 隐藏加载框 */
        void hideToastLoading();

        /** 显示加载动画 */
        void showPageLoading();

        /** 关闭加载动画 */
        void hidePageLoading();

        /** 转换充值页面样式 */
        void convertChannelView(ChannelData channelData);

        /** 网络出错重试 */
        void showErrorAndRetry(boolean isNetworkError);

        /** 发起渠道支付 */
        void startChannelPay(CreateOrderResult result);
    }


    /**
     * Actions the view requests: fetch currencies and channels, and create an order.
     */
    interface IAppPayPresenter {

        /** 获取支持的币种和渠道 */
        void getChannelData(BillingFlowParams billingFlowParams);

        /** 创建订单 */
        void createCNOrder(TapConfig tapConfig, BillingFlowParams billingFlowParams, String channel);
    }
}
