/*
 * Checked exception that carries a message and its cause.
 */
package com.wa.sdk.wa;

public class SdkException2 extends Exception {

    public SdkException2(String msg, Throwable t) {
        super(msg, t);
    }

}
