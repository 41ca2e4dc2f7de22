/*
 * Stand-in for the common module's engine-bridge marker for services a game engine calls.
 */
package com.tds.common.bridge;

public interface IBridgeService {
}
