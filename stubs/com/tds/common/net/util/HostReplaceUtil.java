/*
 * Stand-in for the common module's host replacement: the setting that points the library's server
 * hosts at another base URL, such as the payment-server stand-in on this machine.
 */
package com.tds.common.net.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();
    private final Map<String, String> replacements = new ConcurrentHashMap<>();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    public void setReplacedHost(String originHost, String targetHost) {
        replacements.put(originHost, targetHost);
    }

    public String getReplacedHost(String originHost) {
        String target = replacements.get(originHost);
        return target == null ? originHost : target;
    }
}
