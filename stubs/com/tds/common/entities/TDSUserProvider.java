/*
 * Stand-in for the common module's user provider: the signed-in user's session token, or null.
 */
package com.tds.common.entities;

public interface TDSUserProvider {
    String getSessionToken();
}
