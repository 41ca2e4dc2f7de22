/*
 * Loads SKU details for a client, language and region. querySkuDetailsAsync joins the ids into one
 * comma-separated query value and builds the path from the other three arguments. It then unwraps
 * the ResponseBean and then the SkusWrapper list in two map steps. querySkuDetailAsync reuses it
 * for a single id and reduces the list to its first entry.
 */
package com.tapsdk.payment.model;

import com.tapsdk.payment.constants.Constants;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.entities.SkusWrapper;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.json.TypeRef;
import com.tds.common.reactor.Observable;
import com.tds.common.reactor.functions.Func1;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuModel {

    public static Observable<List<SkuDetails>> querySkuDetailsAsync(List<String> skuIds,
                                                                    String clientId,
                                                                    String languageId,
                                                                    String regionId) {
        TdsApiClient client = Skynet.getInstance().getTdsApiClient(Constants.Api.SDK_NAME);
        StringBuilder idsStringBuilder = new StringBuilder();
        // The separator is added only when the builder already has text, so the joined string has
        // no leading comma. For example, ["a","b","c"] gives "a,b,c". An empty list gives an empty
        // value.
        for (String skuId : skuIds) {
            if (idsStringBuilder.length() != 0) {
                idsStringBuilder.append(",");
            }
            idsStringBuilder.append(skuId);
        }
        Map<String, String> queries = new HashMap<>();
        queries.put("goodsOpenIdList", idsStringBuilder.toString());

        // The three segments are concatenated without encoding. A null argument becomes the
        // literal text "null" in the path.
        String url = "/billing/goods/api/v1/clients/" + clientId +
                "/languages/" + languageId +
                "/regions/" + regionId;

        // The first map removes the ResponseBean wrapper, and the second takes the list field of
        // the SkusWrapper, so subscribers get the list itself.
        return client.getAsync(new TypeRef<ResponseBean<SkusWrapper>>() {
        }, url, queries).map(new Func1<ResponseBean<SkusWrapper>, SkusWrapper>() {
            @Override
            public SkusWrapper call(ResponseBean<SkusWrapper> skusWrapperResponseBean) {
                return skusWrapperResponseBean.data;
            }
        }).map(new Func1<SkusWrapper, List<SkuDetails>>() {
            @Override
            public List<SkuDetails> call(SkusWrapper skusWrapper) {
                return skusWrapper.list;
            }
        });

    }

    public static Observable<SkuDetails> querySkuDetailAsync(String skuId,
                                                             String clientId,
                                                             String languageId,
                                                             String regionId) {
        // Sends a one-element id list, so the response is expected to hold at most that one SKU.
        return querySkuDetailsAsync(Collections.singletonList(skuId), clientId, languageId, regionId
        ).map(new Func1<List<SkuDetails>, SkuDetails>() {
            @Override
            public SkuDetails call(List<SkuDetails> skuDetails) {
                // An empty result maps to null. When several entries come back, only the first is
                // used.
                if (skuDetails.size() > 0) {
                    return skuDetails.get(0);
                }
                return null;
            }
        });
    }
}
