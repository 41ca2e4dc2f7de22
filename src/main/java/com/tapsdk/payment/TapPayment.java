/*
 * Static entry point that delegates every call to one shared ITapPayment implementation, created
 * when the class loads. The two product queries take the implementation's Observable, run the
 * lookup on the I/O scheduler and deliver on the Android main thread. They adapt it to callback
 * style and wrap any error in TapPaymentException. The other methods forward their arguments
 * directly.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.tds.common.reactor.schedulers.Schedulers;

import java.util.List;

import tds.androidx.annotation.UiThread;

public class TapPayment {

    /**
     * A single instance is shared by all static methods, so init, queries and purchases all act on
     * the same object.
     */
    private static final ITapPayment tapPaymentImpl = new TapPaymentImpl();

    public static boolean isReady() {
        return tapPaymentImpl.isReady();
    }

    public static void init(Application application, TapConfig tapConfig, TDSUserProvider tdsUserProvider) {
        tapPaymentImpl.init(application, tapConfig, tdsUserProvider);
    }

    public static void queryProduct(final String skuId, final Callback<SkuDetails> callback) {
        // Subscribing on the I/O scheduler keeps the lookup off the caller's thread. Observing on
        // the main thread lets the callbacks touch UI directly.
        tapPaymentImpl.queryProduct(skuId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SkuDetails>() {
                    @Override
                    public void call(SkuDetails skuDetails) {
                        // A null callback is allowed, and the result is then silently dropped.
                        if (callback != null) {
                            callback.onSuccess(skuDetails);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            // Every throwable, including failures that are not payment-specific,
                            // reaches the caller wrapped in TapPaymentException.
                            callback.onError(new TapPaymentException(throwable));
                        }
                    }
                });
    }

    /**
     * Same threading and null handling as queryProduct. Each emitted list is handed to onSuccess
     * as a whole.
     */
    public static void queryProducts(final List<String> skuIds, final ListCallback<SkuDetails> callback) {
        tapPaymentImpl.queryProducts(skuIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SkuDetails>>() {
                    @Override
                    public void call(List<SkuDetails> skuDetails) {
                        if (callback != null) {
                            callback.onSuccess(skuDetails);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            callback.onError(new TapPaymentException(throwable));
                        }
                    }
                });
    }

    /**
     * Unlike the queries, this call is not moved to another scheduler and runs on the caller's
     * thread, which the annotation marks as the UI thread. The result comes back through
     * purchaseCallback.
     */
    @UiThread
    public static void launchBillingFlow(
            Activity activity,
            SkuDetails skuDetails,
            String roleId,
            String serverId,
            String extra,
            PurchaseCallback purchaseCallback
    ) {
        tapPaymentImpl.launchBillingFlow(activity, skuDetails, roleId, serverId, extra, purchaseCallback);
    }

    public static void switchLanguage(String languageId) {
        tapPaymentImpl.switchLanguage(languageId);
    }
}
