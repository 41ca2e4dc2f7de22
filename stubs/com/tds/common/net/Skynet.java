/*
 * Stand-in for the common module's registry of API clients by name.
 */
package com.tds.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Skynet {
    private static final Skynet INSTANCE = new Skynet();
    private final Map<String, TdsApiClient> clients = new ConcurrentHashMap<>();

    public static Skynet getInstance() {
        return INSTANCE;
    }

    public void registerTdsClient(String name, TdsApiClient client) {
        clients.put(name, client);
    }

    public TdsApiClient getTdsApiClient(String name) {
        return clients.get(name);
    }
}
