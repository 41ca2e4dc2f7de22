package com.tapsdk.payment.impl.alipay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.base.PayChannel;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.utils.AliPayApiHelper;

import java.util.Map;

import tds.androidx.core.content.LocalBroadcastManager;

/**
 * Pays an order string through the Alipay SDK. payV2 blocks, so it runs on its own thread and the
 * outcome comes back as an IPayTask broadcast.
 */
public class AlipayTaskImpl extends AbsAppPayTask {

    public AlipayTaskImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void startPay(final CreateOrderResult payOrderInfo, PurchaseCallback purchaseCallback) {
        // The base class is set up with the order and callback before the pay thread starts, so it
        // is ready before any result broadcast.
        super.startPay(payOrderInfo, purchaseCallback);
        AliPayApiHelper.setEnv(payOrderInfo.isTester);
        // The activity is copied into a final local so the thread uses the activity this payment
        // started with.
        final Activity payActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until Alipay returns. A missing resultStatus matches neither code
                // and is reported as an error.
                Map<String, String> result = new PayTask(payActivity).payV2(payOrderInfo.payUrl, true);
                String resultStatus = result.get("resultStatus");
                Intent intent = new Intent();
                // 9000 paid, 6001 cancelled by the user, anything else failed with memo as reason.
                if ("9000".equals(resultStatus)) {
                    intent.setAction(ACTION_APP_PAY_SUCCESS);
                } else if ("6001".equals(resultStatus)) {
                    intent.setAction(ACTION_APP_PAY_CANCEL);
                } else {
                    intent.setAction(ACTION_APP_PAY_ERROR);
                    intent.putExtra(EXTRA_APP_PAY_ERROR_MSG, result.get("memo"));
                }
                // This broadcast is the only way the result leaves the worker thread. The callback
                // is not called from here.
                LocalBroadcastManager.getInstance(payActivity).sendBroadcast(intent);
            }
        }).start();
    }

    @Override
    public String getPayChannelType() {
        return PayChannel.ALIPAY;
    }
}
