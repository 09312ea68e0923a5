/*
 * Abstract unchecked exception that carries only a description message.
 */
package com.wa.sdk.wa;

public abstract class SdkRuntimeException extends RuntimeException {

    public SdkRuntimeException(String desc) {
        super(desc);
    }
}
