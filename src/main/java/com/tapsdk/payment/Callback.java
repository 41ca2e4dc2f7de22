/*
 * Callback that receives either a single result or a payment exception.
 */
package com.tapsdk.payment;

import com.tapsdk.payment.exceptions.TapPaymentException;

public interface Callback<T> {

    void onSuccess(T response);

    void onError(TapPaymentException exception);
}
