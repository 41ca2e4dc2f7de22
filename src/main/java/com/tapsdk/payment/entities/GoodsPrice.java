/*
 * Region id plus price amount and currency, all kept as strings, read from JSON and written back
 * under the same keys, so toJson mirrors the JSON constructor.
 */
package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class GoodsPrice implements Serializable {
    public String regionId;
    public String goodsPriceAmount;
    public String goodsPriceCurrency;

    public GoodsPrice() {
    }

    public GoodsPrice(JSONObject goodsPrice) {
        // Null input leaves every field null; SkuDetails passes null here when goods_price is
        // absent.
        if (goodsPrice == null) {
            return;
        }
        this.regionId = goodsPrice.optString("region_id");
        // The amount stays the string as received and is never parsed, so its formatting, such as
        // decimal places, is kept.
        this.goodsPriceAmount = goodsPrice.optString("goods_price_amount");
        this.goodsPriceCurrency = goodsPrice.optString("goods_price_currency");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject priceJson = new JSONObject();
        priceJson.put("region_id", regionId);
        priceJson.put("goods_price_amount", goodsPriceAmount);
        priceJson.put("goods_price_currency", goodsPriceCurrency);
        return priceJson;
    }

    @Override
    public String toString() {
        return "GoodsPrice{" +
                "regionId='" + regionId + '\'' +
                ", goodsPriceAmount='" + goodsPriceAmount + '\'' +
                ", goodsPriceCurrency='" + goodsPriceCurrency + '\'' +
                '}';
    }
}
