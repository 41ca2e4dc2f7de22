/*
 * Stand-in for the common module's ServerException: a non-2xx answer with its status and body.
 */
package com.tds.common.net.exception;

public class ServerException extends Exception {
    public final int statusCode;
    public final String responseBody;

    public ServerException(int statusCode, String responseBody) {
        super("HTTP " + statusCode + ": " + responseBody);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }
}
