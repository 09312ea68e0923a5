/*
 * Fails fast with a NullPointerException naming the argument, for example "Argument 'callback'
 * cannot be null".
 */
package com.wa.sdk.common.utils;

/**
 * Argument checks.
 */
public final class Validate {

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }
}
