/*
 * Callback that reports a purchase outcome as a response code and a message.
 */
package com.tapsdk.payment;

public interface PurchaseCallback {

    void onPurchaseUpdated(int responseCode, String msg);
}
