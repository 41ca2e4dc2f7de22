/*
 * Builds a WeChat PayReq from the JSON object held in the order's payUrl and sends it through the
 * shared WXApiHelper API, which is first set up with that order's own appid. Malformed JSON or any
 * missing key ends the task at once with an error result. A null API or a refused request does the
 * same. When the send goes through, this method reports nothing and the result arrives later from
 * outside the class.
 */
package com.tapsdk.payment.impl.wechat;

import android.app.Activity;

import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.base.AbsAppPayTask;
import com.tapsdk.payment.base.PayChannel;
import com.tapsdk.payment.constants.Constants.BillingResponse;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.utils.WXApiHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the order's WeChat pay parameters (payUrl holds them as JSON) to the WeChat app. The
 * payment's outcome comes back later as an IPayTask broadcast; only a request that WeChat refuses
 * ends the task here.
 */
public class WechatPayTaskImpl extends AbsAppPayTask {

    public WechatPayTaskImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void startPay(CreateOrderResult payOrderInfo, PurchaseCallback purchaseCallback) {
        super.startPay(payOrderInfo, purchaseCallback);
        PayReq req = new PayReq();
        try {
            // getString throws JSONException for any of the seven keys that is absent, so a single
            // missing field fails the whole request before WeChat is touched.
            JSONObject payParams = new JSONObject(payOrderInfo.payUrl);
            req.appId = payParams.getString("appid");
            req.partnerId = payParams.getString("partnerid");
            req.prepayId = payParams.getString("prepayid");
            req.packageValue = payParams.getString("package");
            req.nonceStr = payParams.getString("noncestr");
            req.timeStamp = payParams.getString("timestamp");
            req.sign = payParams.getString("sign");
        } catch (JSONException e) {
            sendResult(BillingResponse.ERROR, "微信支付参数错误");
            return;
        }
        // The API is initialised with the appid from the server's pay parameters, not from
        // configuration, and this must happen before getWxApi is read.
        WXApiHelper.getInstance().initWXApi(activity, req.appId);
        IWXAPI wxApi = WXApiHelper.getInstance().getWxApi();
        // A null API is treated the same as a send that WeChat refuses. Under the Robolectric host
        // the send fails, and AppPayTest sees this message as a toast.
        if (wxApi == null || !wxApi.sendReq(req)) {
            sendResult(BillingResponse.ERROR, "微信支付请求发送失败");
        }
    }

    @Override
    public String getPayChannelType() {
        return PayChannel.WECHAT_PAY;
    }
}
