/*
 * Describes one purchasable item: its open id, its type, and a nested GoodsConfig and GoodsPrice.
 * It is built from a response JSON and can be written back to JSON under the same keys.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class SkuDetails implements Serializable {

    public String getProductDesc() {
        // Reads the nested config directly. goodsConfig is non-null after the JSON constructor but
        // null after the no-argument one.
        return goodsConfig.goodsDescription;
    }

    public String goodsOpenId;
    public int goodsType;
    public GoodsConfig goodsConfig;
    public GoodsPrice goodsPrice;

    public SkuDetails() {
    }

    public SkuDetails(JSONObject responseJson) {
        this.goodsOpenId = responseJson.optString("goods_open_id");
        // goods_type falls back to 0 when the key is missing.
        this.goodsType = responseJson.optInt("goods_type");
        // Both nested objects are always created, even when optJSONObject returns null, so after
        // this constructor neither is null, though their fields may be.
        this.goodsConfig = new GoodsConfig(responseJson.optJSONObject("goods_config"));
        this.goodsPrice = new GoodsPrice(responseJson.optJSONObject("goods_price"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject skuDetailsJson = new JSONObject();
        skuDetailsJson.put("goods_open_id", goodsOpenId);
        skuDetailsJson.put("goods_type", goodsType);
        // The null checks matter for instances made with the no-argument constructor; a missing
        // part just leaves its key out.
        if (goodsConfig != null) {
            skuDetailsJson.put("goods_config", goodsConfig.toJson());
        }
        if (goodsPrice != null) {
            skuDetailsJson.put("goods_price", goodsPrice.toJson());
        }
        return skuDetailsJson;
    }

    @Override
    public String toString() {
        return "SkuDetails{" +
                "goodsOpenId='" + goodsOpenId + '\'' +
                ", goodsType=" + goodsType +
                ", goodsConfig=" + goodsConfig +
                ", goodsPrice=" + goodsPrice +
                '}';
    }
}
