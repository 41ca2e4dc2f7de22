package com.tapsdk.payment.exceptions;

import android.util.Pair;

import com.tapsdk.payment.constants.Constants;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.util.HttpUtil;

/**
 * The one failure type handed to Callback and ListCallback: a server error keeps the server's code
 * and description, anything else gets ERROR_CODE_UNKNOWN and the throwable's message.
 */
public class TapPaymentException extends Exception {
    /**
     * These fields are separate from Exception's own message: super(throwable) sets getMessage()
     * to the cause's toString(), not to this field.
     */
    public int code;
    public String message;

    /**
     * A null throwable is accepted; it takes the non-server branch and ends with
     * ERROR_CODE_UNKNOWN and ERROR_MESSAGE_DEFAULT.
     */
    public TapPaymentException(Throwable throwable) {
        super(throwable);
        if (throwable instanceof ServerException) {
            // The pair's first value becomes code and its second becomes message, so a server
            // error keeps its own code.
            Pair<Integer, String> error = HttpUtil.parseServerException((ServerException) throwable);
            code = error.first;
            message = error.second;
        } else {
            code = Constants.PaymentError.ERROR_CODE_UNKNOWN;
            message = throwable != null && throwable.getMessage() != null
                    ? throwable.getMessage() : Constants.PaymentError.ERROR_MESSAGE_DEFAULT;
        }
    }
}
