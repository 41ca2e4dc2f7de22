/*
 * Stand-in for the common module's engine-bridge callback: each result as one JSON string.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
