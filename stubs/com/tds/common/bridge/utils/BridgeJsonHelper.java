/*
 * Stand-in for the common module's bridge JSON writer: Gson, with null values kept.
 */
package com.tds.common.bridge.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class BridgeJsonHelper {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private BridgeJsonHelper() {}

    public static String object2JsonString(Object object) {
        return GSON.toJson(object);
    }
}
