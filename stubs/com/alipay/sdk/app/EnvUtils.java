/*
 * Stand-in for the Alipay SDK's environment switch (sandbox or online); a billing service, not rebuilt.
 */
package com.alipay.sdk.app;

public final class EnvUtils {
    public enum EnvEnum {
        SANDBOX, ONLINE
    }

    private static volatile EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {}

    public static void setEnv(EnvEnum envEnum) {
        env = envEnum;
    }
}
