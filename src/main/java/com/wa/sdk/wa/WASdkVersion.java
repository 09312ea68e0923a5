/*
 * Holds the SDK version: a settable SDK_VER and a constant BUILD.
 */
package com.wa.sdk.wa;

public class WASdkVersion {

    /** Set by the WINGA core when it initializes; HttpTask reads it by reflection. */
    public static String SDK_VER = "4.3.0";

    public static final String BUILD = "4.3.0";
}
