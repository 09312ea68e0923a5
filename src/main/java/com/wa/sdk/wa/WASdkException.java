/*
 * A checked exception that carries a message together with its underlying cause.
 */
package com.wa.sdk.wa;

public class WASdkException extends Exception {
    public WASdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
