/*
 * Drives orders against the payment backend. createPayUrl builds a web checkout URL that carries
 * the credentials and the billing parameters as its query. createOrder and createCNOrder POST the
 * same order body and differ only in the channel field. queryOrderInfo fetches one order by client
 * id and order id. Each network method uses the shared API client and maps the ResponseBean to its
 * data field, so callers subscribe to the bare entity.
 */
package com.tapsdk.payment.model;

import com.tapsdk.payment.constants.Constants;
import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.entities.OrderInfo;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.functions.Func1;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderModel {

    /**
     * Keys of the credential parameters that createPayUrl puts into the checkout URL.
     */
    private static final String QUERY_PARAM_CLIENT_ID = "client_id";
    private static final String QUERY_PARAM_CLIENT_TOKEN = "client_token";
    private static final String QUERY_PARAM_SESSION_TOKEN = "session_token";

    public static String createPayUrl(String paymentWebUrl, String clientId, String clientToken,
                                      BillingFlowParams billingFlowParams, String sessionToken) {
        Map<String, String> queries = new HashMap<>();
        queries.put(QUERY_PARAM_CLIENT_ID, clientId);
        queries.put(QUERY_PARAM_CLIENT_TOKEN, clientToken);
        queries.put(QUERY_PARAM_SESSION_TOKEN, sessionToken);
        // putAll runs after the credentials are set, so a key from generateQueryParams that
        // matches client_id, client_token or session_token replaces the credential value.
        queries.putAll(billingFlowParams.generateQueryParams());
        // HttpUtil.buildUrl joins the base URL with the collected map.
        return HttpUtil.buildUrl(paymentWebUrl, queries);
    }

    public static Observable<CreateOrderResult> createOrder(TapConfig
                                                                    tapConfig, BillingFlowParams params) {
        TdsApiClient client = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put can throw, and any exception here is swallowed, so the request still goes
        // out with whatever fields were added before the failure.
        try {
            jsonObject.put("client_id", tapConfig.clientId);//client_id
            jsonObject.put("goods_open_id", params.skuId);//SKU id
            jsonObject.put("role_id", params.roleId);//玩家角色id
            jsonObject.put("server_id", params.serverId);//游戏区服id
            jsonObject.put("extra", params.extra);//透传字段
            jsonObject.put("region_id", params.regionId);//地区
            jsonObject.put("language_id", params.languageId);//语言
            // This variant always sends the numeric channel 2, while createCNOrder sends a
            // caller-chosen string, so the field's JSON type differs between the two requests.
            jsonObject.put("channel", 2);//国际版使用渠道
        } catch (Exception e) {
            // 容错
        }

        // The body is posted as JSON, and only the data field of the response is passed on.
        return client.postAsync(new TypeRef<ResponseBean<CreateOrderResult>>() {
        }, "/payment/v1/orders/create", jsonObject).map(new Func1<ResponseBean<CreateOrderResult>, CreateOrderResult>() {

            @Override
            public CreateOrderResult call(ResponseBean<CreateOrderResult> createOrderResultResponseBean) {
                return createOrderResultResponseBean.data;
            }
        });
    }

    /**
     * Builds the same body as createOrder, but the channel is taken from the caller as a string.
     */
    public static Observable<CreateOrderResult> createCNOrder(TapConfig tapConfig, BillingFlowParams params, String channel) {
        TdsApiClient client = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", tapConfig.clientId);//client_id
            jsonObject.put("goods_open_id", params.skuId);//SKU id
            jsonObject.put("role_id", params.roleId);//玩家角色id
            jsonObject.put("server_id", params.serverId);//游戏区服id
            jsonObject.put("extra", params.extra);//透传字段
            jsonObject.put("region_id", params.regionId);//地区
            jsonObject.put("language_id", params.languageId);//语言
            // The channel string is put in unchanged, with no check against the listed values.
            jsonObject.put("channel", channel);//国内版使用渠道WX_APP_PAY/ALI_APP_PAY/WX_NATIVE_PAY
        } catch (Exception e) {
            // 容错
        }

        return client.postAsync(new TypeRef<ResponseBean<CreateOrderResult>>() {
        }, "/payment/v1/orders/create", jsonObject).map(new Func1<ResponseBean<CreateOrderResult>, CreateOrderResult>() {

            @Override
            public CreateOrderResult call(ResponseBean<CreateOrderResult> createOrderResultResponseBean) {
                return createOrderResultResponseBean.data;
            }
        });
    }

    public static Observable<OrderInfo> queryOrderInfo(TapConfig tapConfig, String orderId) {
        TdsApiClient client = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        // The placeholders are replaced literally and are not URL-encoded. For example, client
        // "abc" and order "42" give /payment/v1/orders/query/clients/abc/order/42. A null clientId
        // or orderId makes String.replace throw NullPointerException before any stream exists.
        String url = "/payment/v1/orders/query/clients/{client_id}/order/{order_id}"
                .replace("{client_id}", tapConfig.clientId)
                .replace("{order_id}", orderId);
        return client.getAsync(new TypeRef<ResponseBean<OrderInfo>>() {
        }, url)
                .map(new Func1<ResponseBean<OrderInfo>, OrderInfo>() {
                    @Override
                    public OrderInfo call(ResponseBean<OrderInfo> orderInfoResponseBean) {
                        return orderInfoResponseBean.data;
                    }
                });
    }
}
