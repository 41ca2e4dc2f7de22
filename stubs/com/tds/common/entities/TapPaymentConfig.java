/*
 * Stand-in for the common module's payment settings: region, language and WeChat's authorised domain.
 */
package com.tds.common.entities;

public class TapPaymentConfig {
    private String regionId;
    private String language;
    private String wxAuthorizedDomainName;

    public String getRegionId() {
        return regionId;
    }

    public String getLanguage() {
        return language;
    }

    public String getWxAuthorizedDomainName() {
        return wxAuthorizedDomainName;
    }

    public static class Builder {
        private final TapPaymentConfig config = new TapPaymentConfig();

        public Builder withRegionId(String regionId) {
            config.regionId = regionId;
            return this;
        }

        public Builder withLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder withWXAuthorizedDomainName(String wxAuthorizedDomainName) {
            config.wxAuthorizedDomainName = wxAuthorizedDomainName;
            return this;
        }

        public TapPaymentConfig build() {
            return config;
        }
    }
}
