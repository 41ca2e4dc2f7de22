/*
 * Opens AppPayQrCodeDialogFragment on the activity's fragment manager, passing the order's payUrl
 * and orderId, and then returns. The task itself never calls sendResult, so every outcome depends
 * on that dialog.
 */
package com.tapsdk.payment.impl.wechat;

import android.app.Activity;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.base.PayChannel;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.ui.app.AppPayQrCodeDialogFragment;

/**
 * Shows the order's QR code (payUrl holds the Base64 image); AppPayQrCodeDialogFragment polls the
 * order and broadcasts its outcome.
 */
public class WechatQrCodePayTaskImpl extends AbsAppPayTask {

    public WechatQrCodePayTaskImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void startPay(CreateOrderResult payOrderInfo, PurchaseCallback purchaseCallback) {
        super.startPay(payOrderInfo, purchaseCallback);
        // The orderId goes along with the image so that the dialog can query this very order while
        // the code is shown.
        AppPayQrCodeDialogFragment.newInstance(payOrderInfo.payUrl, payOrderInfo.orderId)
                .show(activity.getFragmentManager(), AppPayQrCodeDialogFragment.TAG);
    }

    @Override
    public String getPayChannelType() {
        return PayChannel.WECHAT_NATIVE_PAY;
    }
}
