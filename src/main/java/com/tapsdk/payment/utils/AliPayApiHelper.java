package com.tapsdk.payment.utils;

import com.alipay.sdk.app.EnvUtils;

/**
 * Alipay environment check and configuration.
 */
public final class AliPayApiHelper {

    private AliPayApiHelper() {}

    /**
     * Checks and determines whether the PayTask class exists to establish a valid environment for Alipay.
     *
     * @return true if Alipay is enabled; false if Alipay is disabled
     */
    public static boolean isAlipayEnable() {
        // Probes by reflection so a build without the Alipay SDK reports false instead of
        // crashing; catching Throwable also covers linkage errors.
        try {
            return null != Class.forName("com.alipay.sdk.app.PayTask");
        } catch (Throwable t) {
            TapPaymentLogger.w("check alipay env error: " + t);
            return false;
        }
    }

    /**
     * Sets up the Alipay payment environment.
     * @param isSandbox Whether in the sandbox environment.
     */
    public static void setEnv(boolean isSandbox) {
        // Catches Throwable so a missing Alipay SDK only logs.
        try {
            EnvUtils.setEnv(isSandbox ? EnvUtils.EnvEnum.SANDBOX : EnvUtils.EnvEnum.ONLINE);
        } catch (Throwable t) {
            TapPaymentLogger.w("Alipay setEnv error: " + t);
        }
    }
}
