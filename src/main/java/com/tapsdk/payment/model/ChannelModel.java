/*
 * Fetches the payment channels that can be offered for a purchase. It turns the device and sandbox
 * flags in BillingFlowParams into query parameters, sends them through the shared API client
 * registered under Constants.Api.SDK_NAME, and emits only the data of the ResponseBean.
 */
package com.tapsdk.payment.model;

import com.tapsdk.payment.constants.Constants;
import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.ChannelData;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.json.TypeRef;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.functions.Func1;

import java.util.HashMap;
import java.util.Map;

public class ChannelModel {

    public static Observable<ChannelData> getPayChannels(BillingFlowParams billingFlowParams) {
        TdsApiClient client = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        if (client != null) {
            Map<String, String> queryMap = new HashMap<>();
            // Each boolean flag is sent as the string "true" or "false" by String.valueOf, so the
            // server sees every flag on every request, whatever its value.
            queryMap.put("in_sandbox", String.valueOf(billingFlowParams.inSandBox));
            queryMap.put("wx_app", String.valueOf(billingFlowParams.hasWXApp));
            queryMap.put("alipay_app", String.valueOf(billingFlowParams.hasAliPayApp));
            queryMap.put("wx_sdk", String.valueOf(billingFlowParams.hasWXSDK));
            queryMap.put("alipay_sdk", String.valueOf(billingFlowParams.hasAliPaySDK));

            // The client type is fixed to "app" here and not read from the params.
            queryMap.put("client_type", "app");

            // The map step strips the ResponseBean wrapper, so subscribers receive the ChannelData
            // itself.
            return client.getAsync(new TypeRef<ResponseBean<ChannelData>>() {
                    }, "/payment/v1/orders/channel-infos", queryMap)
                    .map(new Func1<ResponseBean<ChannelData>, ChannelData>() {
                        @Override
                        public ChannelData call(ResponseBean<ChannelData> channelDataResponseBean) {
                            return channelDataResponseBean.data;
                        }
                    });
        } else {
            // A missing client is reported as an error signal on the returned stream and not as an
            // exception thrown at call time, so it reaches the subscriber's error handler.
            return Observable.error(new NullPointerException("get ApiClient for name: 'TapPayment' return null instance"));
        }
    }
}
