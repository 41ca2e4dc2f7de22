/*
 * Stand-in for the common module's account: what a signed-in user adds to each request.
 */
package com.tds.common.account;

import java.util.Map;

public abstract class TdsAccount<T> {
    protected final T token;

    protected TdsAccount(T token) {
        this.token = token;
    }

    public abstract Map<String, String> getAuthHeaders();
}
