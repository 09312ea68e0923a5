/*
 * Holds the log tag the Facebook module passes to LogUtil.
 */
package com.wa.sdk.fb;

public class FacebookConstants {
    /**
     * Log tag carries the Facebook module version string.
     */
    public static String TAG = "WASDK_FACEBOOK4.3.0";
}
