/*
 * Holds the interface build string that WAConstants.TAG is built from.
 */
package com.wa.sdk;

public class WASdkInterfaceVersion {

    /**
     * A compile-time constant, so WAConstants.TAG captures it when compiled.
     */
    public static final String BUILD = "4.3.0";

    private WASdkInterfaceVersion() {}
}
