/*
 * Contract for the payment backend: a readiness check, initialization with app configuration and a
 * user provider, reactive product lookups by id, a purchase flow, and language switching.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;

import com.tapsdk.payment.entities.SkuDetails;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.reactor.Observable;

import java.util.List;

public interface ITapPayment {
    boolean isReady();

    void init(Application app, TapConfig tapConfig, TDSUserProvider tdsUserProvider);

    Observable<SkuDetails> queryProduct(String productId);

    Observable<List<SkuDetails>> queryProducts(List<String> productIds);

    /**
     * Starts a purchase of one product for the given role and server ids. Its outcome arrives
     * through the callback rather than a return value.
     */
    void launchBillingFlow(
            Activity activity,
            SkuDetails skuDetails,
            String roleId,
            String serverId,
            String extra,
            PurchaseCallback callback
    );

    void switchLanguage(String languageId);
}
