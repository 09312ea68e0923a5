/*
 * Subclass of SdkRuntimeException that carries only a message.
 */
package com.wa.sdk.wa;

/**
 * Unchecked SDK error for a value that must be set (for example an event without a name).
 */
public class SdkException extends SdkRuntimeException {

    public SdkException(String desc) {
        super(desc);
    }
}
