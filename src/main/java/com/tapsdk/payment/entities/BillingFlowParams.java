/*
 * Collects the purchase parameters for a billing flow and turns them into a query-string map.
 * Callers fill a Builder. Its build method validates clientId and skuId and copies the other
 * values onto a new BillingFlowParams through the setters; clientId is checked but not stored on
 * the result. generateQueryParams then reads those fields, drops null or empty strings, and adds
 * flags for sandbox and for the installed payment apps.
 */
package com.tapsdk.payment.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BillingFlowParams implements Serializable {

    /**
     * These four have no default, so an instance made without the Builder starts with null here;
     * generateQueryParams treats null the same as empty.
     */
    public String skuId;
    public String roleId;
    public String serverId;
    public String extra;

    /**
     * An empty string means unset, and generateQueryParams leaves such keys out.
     */
    public String regionId = "";
    public String languageId = "";
    public String skuName = "";
    public String skuDesc = "";
    public String priceAmount = "";
    public String priceCurrency = "";
    public String xuaParam = "";

    /**
     * The two app flags are always sent as alipay_app and wx_app; the SDK flags below are stored
     * but not read by generateQueryParams.
     */
    public boolean inSandBox = false;
    public boolean hasWXApp = false;
    public boolean hasAliPayApp = false;

    public boolean hasWXSDK = false;
    public boolean hasAliPaySDK = false;

    // for query
    private static final String QUERY_PARAM_SKU_ID = "sku_id";
    /**
     * Wire names of the query keys; skuName, skuDesc and the two price fields go out under good_*
     * names.
     */
    private static final String QUERY_PARAM_EXTRA = "extra";
    private static final String QUERY_PARAM_ROLE_ID = "role_id";
    private static final String QUERY_PARAM_SERVER_ID = "server_id";
    private static final String QUERY_PARAM_REGION_ID = "region_id";
    private static final String QUERY_PARAM_LANGUAGE_ID = "language_id";
    private static final String QUERY_PARAM_SKU_NAME = "good_name";
    private static final String QUERY_PARAM_SKU_DESC = "good_desc";
    private static final String QUERY_PARAM_GOOD_PRICE_AMOUNT = "good_price_amount";
    private static final String QUERY_PARAM_GOOD_PRICE_CURRENCY = "good_price_currency";
    private static final String QUERY_PARAM_XUA = "xua";
    private static final String QUERY_PARAM_PAYMENT_SCENE = "payment_scene";


    /**
     * Every string starts empty and every flag false, so an unset value is left out of the query
     * map instead of being sent. The with* methods accept null without checks; build rejects null
     * or empty only for clientId and skuId.
     */
    public static class Builder {
        private String clientId = "";
        private String roleId = "";
        private String serverId = "";
        private String skuId = "";
        private String extra = "";
        private String regionId = "";
        private String languageId = "";
        private String skuName = "";
        private String skuDesc = "";
        private String goodPriceAmount = "";
        private String goodPriceCurrency = "";
        private String xuaParam = "";
        public boolean inSandBox = false;

        public boolean hasWXApp = false;
        public boolean hasAliPayApp = false;

        public boolean hasWXSDK = false;
        public boolean hasAliPaySDK = false;


        /**
         * Sets the client id(s).
         */
        public Builder withClientId(String clientId) {
            // clientId is only checked in build and is not copied onto the resulting
            // BillingFlowParams.
            this.clientId = clientId;
            return this;
        }

        public Builder withRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder withServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder withSkuId(String skuId) {
            this.skuId = skuId;
            return this;
        }

        public Builder withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder withRegionId(String regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder withLanguageId(String languageId) {
            this.languageId = languageId;
            return this;
        }

        public Builder withSkuName(String skuName) {
            this.skuName = skuName;
            return this;
        }

        public Builder withSkuDesc(String skuDesc) {
            this.skuDesc = skuDesc;
            return this;
        }

        public Builder withPriceAmount(String priceAmount) {
            // Stored as goodPriceAmount and later sent as good_price_amount; the value stays a
            // string and is not parsed or checked.
            this.goodPriceAmount = priceAmount;
            return this;
        }

        public Builder withPriceCurrency(String priceCurrency) {
            this.goodPriceCurrency = priceCurrency;
            return this;
        }

        public Builder withXuaParam(String xuaParam) {
            this.xuaParam = xuaParam;
            return this;
        }

        public Builder withSandBox(boolean isSandbox) {
            this.inSandBox = isSandbox;
            return this;
        }

        public Builder withAliPayApp(boolean hasAliPayApp) {
            this.hasAliPayApp = hasAliPayApp;
            return this;
        }

        public Builder withWXApp(boolean hasWXApp) {
            this.hasWXApp = hasWXApp;
            return this;
        }

        public Builder withAliPaySDK(boolean hasAliPaySDK) {
            this.hasAliPaySDK = hasAliPaySDK;
            return this;
        }

        public Builder withWXSDK(boolean hasWXSDK) {
            this.hasWXSDK = hasWXSDK;
            return this;
        }


        /**
         * Validation runs after the instance is created but before anything is copied, so a
         * failure never returns a partly filled object.
         */
        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            // clientId must be non-null and non-empty. Otherwise build throws a RuntimeException
            // that wraps the cause, so callers get an unchecked exception.
            if (clientId == null || clientId.isEmpty()) {
                throw new RuntimeException(new IllegalAccessException("clientId can't be null"));
            }

            // skuId is checked the same way; for example, withSkuId("") makes build throw.
            if (skuId == null || skuId.isEmpty()) {
                throw new RuntimeException(new IllegalArgumentException("skuId can't be null"));
            }

            // From here every remaining value is copied unchanged; a null optional string passed
            // to a with* method stays null.
            params.setSkuId(skuId);
            params.setRoleId(roleId);
            params.setServerId(serverId);
            params.setExtra(extra);
            params.setRegionId(regionId);
            params.setLanguageId(languageId);
            params.setSkuName(skuName);
            params.setSkuDesc(skuDesc);
            params.setPriceAmount(goodPriceAmount);
            params.setPriceCurrency(goodPriceCurrency);
            params.setXuaParam(xuaParam);
            params.setInSandBox(inSandBox);

            params.setHasAliPayApp(hasAliPayApp);
            params.setHasWXApp(hasWXApp);

            params.setHasAliPaySDK(hasAliPaySDK);
            params.setHasWXSDK(hasWXSDK);

            return params;
        }
    }


    /**
     * Plain setters with no validation; build uses them to fill the new instance, and they can
     * also change it after it is built.
     */
    public void setRoleId(String roleId) {

        this.roleId = roleId;
    }

    public void setServerId(String serverId) {

        this.serverId = serverId;
    }

    public void setSkuId(String skuId) {

        this.skuId = skuId;
    }

    public void setExtra(String extra) {

        this.extra = extra;
    }

    public void setRegionId(String regionId) {

        this.regionId = regionId;
    }

    public void setLanguageId(String languageId) {

        this.languageId = languageId;
    }

    public void setSkuName(String skuName) {

        this.skuName = skuName;
    }

    public void setSkuDesc(String skuDesc) {

        this.skuDesc = skuDesc;
    }

    public void setPriceAmount(String priceAmount) {

        this.priceAmount = priceAmount;
    }

    public void setPriceCurrency(String priceCurrency) {

        this.priceCurrency = priceCurrency;
    }

    public void setXuaParam(String xuaParam) {

        this.xuaParam = xuaParam;
    }

    public void setInSandBox(boolean inSandBox) {
        this.inSandBox = inSandBox;
    }

    public void setHasWXApp(boolean hasWXApp) {
        this.hasWXApp = hasWXApp;
    }

    public void setHasAliPayApp(boolean hasAliPayApp) {
        this.hasAliPayApp = hasAliPayApp;
    }

    public void setHasWXSDK(boolean hasWXSDK) {
        this.hasWXSDK = hasWXSDK;
    }

    public void setHasAliPaySDK(boolean hasAliPaySDK) {
        this.hasAliPaySDK = hasAliPaySDK;
    }

    /**
     * Builds a new HashMap on each call. A string field is added only when it is non-null and
     * non-empty. inSandBox adds payment_scene=sandbox, and the key is absent otherwise. alipay_app
     * and wx_app are always present. Example: skuId g1, roleId empty, inSandBox true and hasWXApp
     * true give sku_id=g1, payment_scene=sandbox, alipay_app=false, wx_app=true.
     */
    public Map<String, String> generateQueryParams() {
        Map<String, String> queriesMap = new HashMap<>();
        if (null != skuId && 0 != skuId.length())
            queriesMap.put(QUERY_PARAM_SKU_ID, skuId);
        if (null != extra && 0 != extra.length())
            queriesMap.put(QUERY_PARAM_EXTRA, extra);
        if (null != roleId && 0 != roleId.length())
            queriesMap.put(QUERY_PARAM_ROLE_ID, roleId);
        if (null != serverId && 0 != serverId.length())
            queriesMap.put(QUERY_PARAM_SERVER_ID, serverId);
        if (null != regionId && 0 != regionId.length())
            queriesMap.put(QUERY_PARAM_REGION_ID, regionId);
        if (null != languageId && 0 != languageId.length())
            queriesMap.put(QUERY_PARAM_LANGUAGE_ID, languageId);
        if (null != skuName && 0 != skuName.length())
            queriesMap.put(QUERY_PARAM_SKU_NAME, skuName);
        if (null != skuDesc && 0 != skuDesc.length())
            queriesMap.put(QUERY_PARAM_SKU_DESC, skuDesc);
        if (null != priceAmount && 0 != priceAmount.length())
            queriesMap.put(QUERY_PARAM_GOOD_PRICE_AMOUNT, priceAmount);
        if (null != priceCurrency && 0 != priceCurrency.length())
            queriesMap.put(QUERY_PARAM_GOOD_PRICE_CURRENCY, priceCurrency);
        if (null != xuaParam && 0 != xuaParam.length())
            queriesMap.put(QUERY_PARAM_XUA, xuaParam);
        // Sandbox is signalled only by the key being present; a non-sandbox request sends no
        // payment_scene at all.
        if (inSandBox) {
            queriesMap.put(QUERY_PARAM_PAYMENT_SCENE, "sandbox");
        }
        // Unlike the strings, these two are sent even when false, as the literal text true or
        // false.
        queriesMap.put("alipay_app", hasAliPayApp ? "true" : "false");
        queriesMap.put("wx_app", hasWXApp ? "true" : "false");
        return queriesMap;
    }
}
