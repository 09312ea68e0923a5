/*
 * Holds the Google module's version string, which LogTags reads into its log tag.
 */
package com.wa.sdk.google;

public abstract class GoogleSdkInfo {

    /**
     * Overwritten at startup (WAGGCore.initialize) with the combined host and module version.
     */
    public static String version = "GOOGLE4.3.0";
}
