/*
 * Stand-in for the common module's region lookup: 0 is mainland China, anything else international.
 */
package com.tds.common.oauth.utils;

import com.tds.common.oauth.RegionType;

public final class RegionUtil {
    private RegionUtil() {}

    public static RegionType getRegionType(int regionType) {
        return regionType == 0 ? RegionType.CN : RegionType.IO;
    }
}
