/*
 * Stand-in for the common module's ISC failure: no such service or method, or the call threw.
 */
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
