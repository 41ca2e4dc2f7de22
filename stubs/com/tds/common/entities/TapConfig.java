/*
 * Stand-in for the common module's SDK settings: client credentials, region type (0 = CN) and the
 * payment settings.
 */
package com.tds.common.entities;

import android.content.Context;

public class TapConfig {
    public Context context;
    public String clientId;
    public String clientToken;
    public int regionType;
    public TapPaymentConfig tapPaymentConfig;

    public static class Builder {
        private final TapConfig config = new TapConfig();

        public Builder withAppContext(Context context) {
            config.context = context.getApplicationContext();
            return this;
        }

        public Builder withClientId(String clientId) {
            config.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            config.clientToken = clientToken;
            return this;
        }

        public Builder withRegionType(int regionType) {
            config.regionType = regionType;
            return this;
        }

        public Builder withTapPaymentConfig(TapPaymentConfig tapPaymentConfig) {
            config.tapPaymentConfig = tapPaymentConfig;
            return this;
        }

        public TapConfig build() {
            return config;
        }
    }
}
