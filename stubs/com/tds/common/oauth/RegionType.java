/*
 * Stand-in for the common module's region types: mainland China or international.
 */
package com.tds.common.oauth;

public enum RegionType {
    CN, IO
}
