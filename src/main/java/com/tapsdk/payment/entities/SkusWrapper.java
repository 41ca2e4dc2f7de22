package com.tapsdk.payment.entities;

import com.tds.common.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The goods query's data: list is never null, and entries that are not objects are skipped.
 */
@Keep
public class SkusWrapper {
    public List<SkuDetails> list = new ArrayList<>();

    public SkusWrapper(JSONObject jsonObject) {
        // optJSONArray gives null when "list" is missing or not an array, so that case returns
        // with list left empty rather than null.
        JSONArray listArray = jsonObject.optJSONArray("list");
        if (listArray == null) {
            return;
        }
        for (int i = 0; i < listArray.length(); ++i) {
            JSONObject skuJson = listArray.optJSONObject(i);
            if (skuJson != null) {
                list.add(new SkuDetails(skuJson));
            }
        }
    }
}
