package com.tapsdk.payment.wrapper;

import android.app.Activity;

import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

/**
 * Payment service providers expose interfaces.
 */
@Keep
@BridgeService("TDSPaymentService")
public interface TDSPaymentService extends IBridgeService {

    /**
     * Initialize sdk.
     * @param activity Initialize the activity.
     * @param initWithConfig Initialize the configuration content json.
     */
    @BridgeMethod("init")
    void init(Activity activity, @BridgeParam("initWithConfig") String initWithConfig);

    /**
     * Query the commodity list.
     * @param skuIds List of commodity ids.
     * @param bridgeCallback Callback.
     */
    @BridgeMethod("queryProducts")
    void queryProducts(@BridgeParam(value = "skuIds", arrayClz = String.class) String[] skuIds,
                       BridgeCallback bridgeCallback);

    /**
     * Start the payment process.
     * @param activity Initiator's Activity.
     * @param skuDetails Goods details json.
     * @param roleId Character id.
     * @param serverId Server id.
     * @param extra extra.
     * @param bridgeCallback Callback.
     */
    @BridgeMethod("launchBillingFlow")
    void launchBillingFlow(Activity activity,
                           @BridgeParam("skuDetails") String skuDetails,
                           @BridgeParam("roleId") String roleId,
                           @BridgeParam("serverId") String serverId,
                           @BridgeParam("extra") String extra,
                           BridgeCallback bridgeCallback);


    /**
     * SDK switches display language.
     * @param languageId languageId.
     */
    @BridgeMethod("switchLanguage")
    void switchLanguage(@BridgeParam("languageId") String languageId);


    /**
     * Whether the SDK has been initialized.
     * @return 1 true 0 false.
     */
    int isReady();
}
