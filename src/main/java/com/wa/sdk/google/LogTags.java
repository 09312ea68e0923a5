/*
 * Holds the log tag shared by the Google module's classes.
 */
package com.wa.sdk.google;

public abstract class LogTags {

    /**
     * Rebuilt by WAGGCore.initialize once the full version string is set; read it at call time,
     * not cached.
     */
    public static String tagPrefix = "WASDK_" + GoogleSdkInfo.version;

    /**
     * Assigned once when the class loads, so a later rebuild of tagPrefix does not change it.
     */
    public static String TAG = tagPrefix;
}
