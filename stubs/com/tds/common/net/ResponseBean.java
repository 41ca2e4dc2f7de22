/*
 * Stand-in for the common module's API envelope {"success": ..., "data": ...}.
 */
package com.tds.common.net;

public class ResponseBean<T> {
    public boolean success;
    public T data;
}
