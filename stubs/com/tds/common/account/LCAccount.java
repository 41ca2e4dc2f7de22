/*
 * Stand-in for the common module's session account: the client id and key with the session token.
 */
package com.tds.common.account;

import java.util.LinkedHashMap;
import java.util.Map;

public class LCAccount extends TdsAccount<String> {
    private final String clientId;
    private final String clientToken;

    public LCAccount(String clientId, String clientToken, String sessionToken) {
        super(sessionToken);
        this.clientId = clientId;
        this.clientToken = clientToken;
    }

    @Override
    public Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-LC-Id", clientId);
        headers.put("X-LC-Key", clientToken);
        headers.put("X-LC-Session", token);
        return headers;
    }
}
