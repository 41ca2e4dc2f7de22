/*
 * Stand-in for the common module's install id: a random UUID kept in the app's preferences.
 */
package com.tds.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public enum GUIDHelper {
    INSTANCE;

    private volatile String uid = "";

    public void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tds_common_guid", Context.MODE_PRIVATE);
        String stored = preferences.getString("uid", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString("uid", stored).apply();
        }
        uid = stored;
    }

    public String getUID() {
        return uid;
    }
}
