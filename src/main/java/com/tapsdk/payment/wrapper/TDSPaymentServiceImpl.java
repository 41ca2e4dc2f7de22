/*
 * Turns string-based bridge calls into TapPayment SDK calls and sends results back as JSON
 * strings. init parses a JSON config into a TapConfig, with an optional nested payment config, and
 * passes it to TapPayment.init. queryProducts and launchBillingFlow wrap their TapPayment
 * callbacks so that each outcome is serialized by BridgeJsonHelper and passed to the
 * BridgeCallback. switchLanguage and isReady delegate directly to TapPayment.
 */
package com.tapsdk.payment.wrapper;

import android.app.Activity;

import com.tapsdk.payment.ListCallback;
import com.tapsdk.payment.PurchaseCallback;
import com.tapsdk.payment.TapPayment;
import com.tapsdk.payment.entities.GoodsConfig;
import com.tapsdk.payment.entities.GoodsPrice;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapPaymentConfig;
import com.tds.common.wrapper.TapPropertiesHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TDSPaymentServiceImpl implements TDSPaymentService {
    /**
     * Set to true only after TapPayment.init returns, which needs the config JSON to parse and the
     * nested payment-config step not to throw past its own catch.
     */
    private boolean initialized = false;

    @Override
    public void init(Activity activity, String initWithConfig) {
        TapPaymentLogger.d(String.format("TapPayment Unity Bridge init config:%s", initWithConfig));
        // Parse the configuration file
        try {
            // A malformed config string throws JSONException here, so TapPayment.init is skipped
            // and the error is only logged. Missing top-level keys do not fail, because optString
            // returns "" and optBoolean returns false, which selects region type 1.
            JSONObject jsonObject = new JSONObject(initWithConfig);
            // Region type: 0 for CN, 1 otherwise
            TapConfig.Builder tapConfigBuilder = new TapConfig.Builder().withAppContext(activity)
                    .withClientId(jsonObject.optString("clientID"))
                    .withClientToken(jsonObject.optString("clientToken"))
                    .withRegionType(jsonObject.optBoolean("isCN") ? 0 : 1);

            // Payment configuration
            try {
                // getJSONObject throws if "paymentConfig" is absent or is not an object. The inner
                // catch then lets init go on without a payment config instead of aborting.
                JSONObject tapPaymentConfigJSONObject = jsonObject.getJSONObject("paymentConfig");
                TapPaymentConfig tapPaymentConfig = new TapPaymentConfig.Builder()
                        .withRegionId(tapPaymentConfigJSONObject.optString("regionId"))
                        .withLanguage(tapPaymentConfigJSONObject.optString("language"))
                        .withWXAuthorizedDomainName(tapPaymentConfigJSONObject.optString("wxAuthorizedDomainName"))
                        .build();
                // Write to the builder
                tapConfigBuilder.withTapPaymentConfig(tapPaymentConfig);
            } catch (Exception ignore) {
                TapPaymentLogger.e("Extract TapPaymentConfig fail");
            }
            // The builder is built whether or not the payment config was attached.
            TapConfig targetTapConfig = tapConfigBuilder.build();

            // Initialize the payment.
            TapPayment.init(activity.getApplication(), targetTapConfig, new TDSUserProvider() {
                @Override
                public String getSessionToken() {
                    TapPaymentLogger.d("Achievement GetAccessToken");
                    // The token is read from the shared properties holder on every call, so a
                    // token stored after init is still returned later.
                    return TapPropertiesHolder.INSTANCE.getProperty("sessionToken");
                }
            });
            initialized = true;
        } catch (JSONException e) {
            TapPaymentLogger.e(e.toString());
        }
    }


    @Override
    public void queryProducts(String[] skuIds, BridgeCallback bridgeCallback) {
        TapPaymentLogger.d(String.format("TapPayment Unity Bridge queryProducts config:%s", Arrays.toString(skuIds)));
        // Query products
        TapPayment.queryProducts(Arrays.asList(skuIds), new ListCallback<SkuDetails>() {
            @Override
            public void onSuccess(List<SkuDetails> list) {
                // The success payload has the shape {"error": null, "list": [...]}, with the
                // SkuDetails list serialized by BridgeJsonHelper.
                final Map<String, Object> params = new HashMap<>();
                params.put("error", null);
                params.put("list", list);
                // The params map is serialized once for the log and again for the callback.
                TapPaymentLogger.d(String.format("TapPayment queryProducts config:%s", BridgeJsonHelper.object2JsonString(params)));
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(params));
            }

            @Override
            public void onError(TapPaymentException e) {
                final Map<String, Object> params = new HashMap<>();
                // Packaging for specified format
                final JSONObject errorJSONObject = new JSONObject();
                try {
                    // The error is built as a separate JSON object and stored as a string. For
                    // example, code 500 gives "error" the string value
                    // {"code":500,"error_description":"..."} nested inside the outer JSON.
                    errorJSONObject.put("code", e.code);
                    errorJSONObject.put("error_description", e.message);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                params.put("error", errorJSONObject.toString());
                // "list" is set to null on error, so the receiver can tell failure from success by
                // which key is null.
                params.put("list", null);
                TapPaymentLogger.d(String.format("TapPayment queryProducts onError:%s", BridgeJsonHelper.object2JsonString(params)));
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(params));
            }
        });
    }

    @Override
    public void launchBillingFlow(Activity activity, String skuDetailsJsonStr, String roleId, String serverId, String extra, final BridgeCallback bridgeCallback) {
        TapPaymentLogger.d(String.format("TapPayment Unity Bridge launchBillingFlow skuDetails:%s roleId:%s serverId:%s extra:%s", skuDetailsJsonStr, roleId, serverId, extra));
        try {
            // Any exception, from parsing or from TapPayment.launchBillingFlow, is caught at the
            // end and only logged. In that path bridgeCallback is never invoked.
            JSONObject skuDetailsJSONObject = new JSONObject(skuDetailsJsonStr);
            SkuDetails skuDetails = new SkuDetails();
            // Initialize basic field
            skuDetails.goodsOpenId = skuDetailsJSONObject.optString("goodsOpenId");
            // optInt returns 0 when "goodsType" is missing or not numeric.
            skuDetails.goodsType = skuDetailsJSONObject.optInt("goodsType");
            // Both nested objects are always created, so goodsConfig and goodsPrice are non-null
            // even if the JSON lacks those sections. Their fields then keep their defaults.
            skuDetails.goodsConfig = new GoodsConfig();
            skuDetails.goodsPrice = new GoodsPrice();
            // GoodsConfig
            JSONObject goodsConfigJSONObject = skuDetailsJSONObject.optJSONObject("goodsConfig");
            if(null != goodsConfigJSONObject) {
                skuDetails.goodsConfig.languageId = goodsConfigJSONObject.optString("languageId");
                skuDetails.goodsConfig.goodsName = goodsConfigJSONObject.optString("goodsName");
                skuDetails.goodsConfig.goodsDescription = goodsConfigJSONObject.optString("goodsDescription");
            }
            // GoodsPrice
            JSONObject goodsPriceJSONObject = skuDetailsJSONObject.optJSONObject("goodsPrice");
            if(null != goodsPriceJSONObject) {
                skuDetails.goodsPrice.regionId = goodsPriceJSONObject.optString("regionId");
                skuDetails.goodsPrice.goodsPriceAmount = goodsPriceJSONObject.optString("goodsPriceAmount");
                skuDetails.goodsPrice.goodsPriceCurrency = goodsPriceJSONObject.optString("goodsPriceCurrency");
            }
            // This logs the parsed SkuDetails rather than the raw input, so the two log lines show
            // what parsing dropped.
            TapPaymentLogger.d(String.format("TapPayment launchBillingFlow skuDetails:%s roleId:%s serverId:%s extra:%s", skuDetails.toString(), roleId, serverId, extra));

            TapPayment.launchBillingFlow(activity, skuDetails, roleId, serverId, extra, new PurchaseCallback() {
                @Override
                public void onPurchaseUpdated(int responseCode, String message) {
                    final Map<String, Object> params = new HashMap<>();
                    // The result payload is {"responseCode": int, "message": string}, one JSON
                    // string per onPurchaseUpdated call.
                    params.put("responseCode", responseCode);
                    params.put("message", message);
                    bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(params));
                }
            });
        } catch (Exception e) {
            TapPaymentLogger.e(e.toString());
        }
    }

    @Override
    public void switchLanguage(String languageId) {
        TapPayment.switchLanguage(languageId);
    }

    @Override
    public int isReady() {
        // The bridge interface returns an int, so the boolean is mapped to 1 for ready and 0
        // otherwise.
        return TapPayment.isReady() ? 1 : 0;
    }
}
