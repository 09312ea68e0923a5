/*
 * Mutable version string; WAFirebaseCore.initialize overwrites it before rebuilding the log tag.
 */
package com.wa.sdk.firebase;

public abstract class SdkVersion {

    public static String version = "FIREBASE4.2.0";
}
