package com.tapsdk.payment.constants;

public class Constants {

    public static class Api {
        public static final String SDK_NAME = "TapPayment";

        /**
         * The CN and IO hosts split by region. The IO server and web URLs are the same host.
         */
        public static final String BASE_SERVER_URL_CN = "https://tds-tapsdk.cn.tapapis.com";
        public static final String BASE_SERVER_URL_IO = "https://tds-tapsdk0.intl.tapapis.com";

        public static final String BASE_WEB_URL_CN = "https://tds-payment.tapapis.cn";
        public static final String BASE_WEB_URL_IO = "https://tds-tapsdk0.intl.tapapis.com";
    }

    public static class BillingResponse {

        // The billing API completed successfully.
        public static final int COMPLETE = 0;

        /**
         * COMPLETE, ERROR and USER_CANCEL are the only codes AbsAppPayTask passes to
         * onPurchaseUpdated.
         */
        public static final int ERROR = 1;

        // User pressed back or canceled a dialog.
        public static final int USER_CANCEL = 2;

    }

    public static class Sku {

        /**
         * The maximum number of goods that can be queried per request.
         */
        public static final int MAXIMUM_REQUEST_COUNT = 1000;

    }

    public static class PaymentError {
        public static final String ERROR_MESSAGE_DEFAULT = "unknown";
        /**
         * Used as a fallback code when a failure carries no code of its own.
         */
        public static final int ERROR_CODE_UNKNOWN = 19999;
    }

}
