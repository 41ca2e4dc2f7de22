/*
 * Callback that receives either a whole list of results or a payment exception.
 */
package com.tapsdk.payment;

import com.tapsdk.payment.exceptions.TapPaymentException;

import java.util.List;

public interface ListCallback<T> {

    void onSuccess(List<T> response);

    void onError(TapPaymentException exception);
}
