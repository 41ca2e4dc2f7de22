/*
 * Base for a payment task that learns the payment outcome through local broadcasts. The
 * constructor registers a receiver at once. startPay stores the callback. Each success, cancel or
 * error broadcast becomes one BillingResponse code passed to sendResult. sendResult reports to the
 * callback and then calls cancel, which unregisters the receiver and clears the activity, receiver
 * and callback, so a task delivers at most one result and cannot be reused afterwards.
 */
package com.tapsdk.payment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.constants.Constants.BillingResponse;
import com.tapsdk.payment.entities.CreateOrderResult;

import tds.androidx.annotation.NonNull;
import tds.androidx.core.content.LocalBroadcastManager;

/**
 * AppPayTask 的抽象实现，持有 Activity 引用以及注册支付相关的 BroadcastReceiver
 */
public abstract class AbsAppPayTask implements IPayTask {

    /**
     * Serves as the Context for LocalBroadcastManager, both when registering in the constructor
     * and when unregistering in cancel; cancel sets it to null.
     */
    protected Activity activity;
    // 注册用于接受支付回调结果的 receiver
    private BroadcastReceiver paymentResultReceiver;

    /**
     * Set by startPay. If a broadcast arrives before startPay, it still ends the task through
     * sendResult, but no callback is told.
     */
    protected PurchaseCallback purchaseCallback;

    public AbsAppPayTask(@NonNull Activity activity) {
        this.activity = activity;
        paymentResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    switch (action) {
                        // 支付成功
                        case ACTION_APP_PAY_SUCCESS:
                            sendResult(BillingResponse.COMPLETE, "");
                            break;
                        // 支付取消
                        case ACTION_APP_PAY_CANCEL:
                            sendResult(BillingResponse.USER_CANCEL, "user cancel");
                            break;
                        // 支付时发生错误
                        default:
                            // Any action other than success or cancel lands here, with the
                            // reason under EXTRA_APP_PAY_ERROR_MSG.
                            String errMsg = intent.getStringExtra(EXTRA_APP_PAY_ERROR_MSG);
                            sendResult(BillingResponse.ERROR, errMsg);
                            break;
                    }
                }
            }
        };

        // 注册相关 Receiver
        IntentFilter intentFilter = new IntentFilter();
        // The filter must list every action the receiver should get, or LocalBroadcastManager
        // never delivers it; ACTION_APP_PAY_ERROR is the action that reaches the default branch.
        intentFilter.addAction(ACTION_APP_PAY_SUCCESS);
        intentFilter.addAction(ACTION_APP_PAY_CANCEL);
        intentFilter.addAction(ACTION_APP_PAY_ERROR);
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(paymentResultReceiver, intentFilter);
    }

    /**
     * 发起支付任务
     *
     * @param payOrderInfo     {@link CreateOrderResult} 包含有支付任务所必须参数的订单信息
     * @param purchaseCallback {@link PurchaseCallback} 发起订单结果的回调
     */
    @Override
    public void startPay(CreateOrderResult payOrderInfo,
                         PurchaseCallback purchaseCallback) {
        // Only records the callback that sendResult will use; nothing is launched here.
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * @param responseCode 支付结果
     * @param message      发生错误时返回错误原因
     */
    protected void sendResult(int responseCode, String message) {
        if (null != this.purchaseCallback) {
            this.purchaseCallback.onPurchaseUpdated(responseCode, message);
        }
        // cancel runs even when no callback was set, so the first result always tears down the
        // receiver.
        cancel();
    }

    /**
     * 支付用例终止处理
     * 如：当前 Activity onDestroy 时
     */
    public void cancel() {
        // Because of this check, cancel can be called again after sendResult has already run
        // without a second unregister.
        if (null != activity && null != paymentResultReceiver) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentResultReceiver);
        }
        // Clearing these ends the task for good: a later sendResult skips the callback, and the
        // receiver no longer gets broadcasts.
        activity = null;
        paymentResultReceiver = null;
        purchaseCallback = null;
    }

}
