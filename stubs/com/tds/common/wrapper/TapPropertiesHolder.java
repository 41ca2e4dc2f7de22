/*
 * Stand-in for the common module's shared properties, such as the engine's "sessionToken".
 */
package com.tds.common.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum TapPropertiesHolder {
    INSTANCE;

    private final Map<String, String> properties = new ConcurrentHashMap<>();

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
