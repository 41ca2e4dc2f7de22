/*
 * Stand-in for the common module's holder of the SDK settings that the payment screens read.
 */
package com.tds.common;

import com.tds.common.entities.TapConfig;

public final class TapCommon {
    private static volatile TapConfig tapConfig;

    private TapCommon() {}

    public static void setTapConfig(TapConfig config) {
        tapConfig = config;
    }

    public static TapConfig getTapConfig() {
        return tapConfig;
    }
}
