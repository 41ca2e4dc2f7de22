/*
 * Goods name, description and language id, read from JSON and written back under the same
 * snake_case keys, so toJson mirrors the JSON constructor.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GoodsConfig implements Serializable {
    public String languageId;
    public String goodsName;
    public String goodsDescription;

    public GoodsConfig() {
    }

    public GoodsConfig(JSONObject goodsConfig) {
        // A null object leaves all three fields null, so SkuDetails can still build a config when
        // goods_config is missing.
        if (goodsConfig == null) {
            return;
        }
        this.languageId = goodsConfig.optString("language_id");
        this.goodsName = goodsConfig.optString("goods_name");
        this.goodsDescription = goodsConfig.optString("goods_description");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject configJson = new JSONObject();
        // With org.json, putting a null value removes the key, so unset fields are left out of the
        // output.
        configJson.put("language_id", languageId);
        configJson.put("goods_name", goodsName);
        configJson.put("goods_description", goodsDescription);
        return configJson;
    }

    @Override
    public String toString() {
        return "GoodsConfig{" +
                "languageId='" + languageId + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsDescription='" + goodsDescription + '\'' +
                '}';
    }
}
