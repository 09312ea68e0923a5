/*
 * Shared log tag carrying the SDK version, and the account-binding endpoint path.
 */
package com.wa.sdk.wa;

public abstract class LogTags {

    public static String TAG = "WASDK_" + WASdkVersion.SDK_VER;

    public static String BIND_ACCOUNT_URL = "/v4/binding.do";
}
