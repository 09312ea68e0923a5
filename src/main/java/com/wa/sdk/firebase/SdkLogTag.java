/*
 * Mutable log tag prefixed from SdkVersion; WAFirebaseCore rebuilds it at startup.
 */
package com.wa.sdk.firebase;

public abstract class SdkLogTag {

    public static String logTag = "WASDK_" + SdkVersion.version;

}
