/*
 * Builds this module's log tag by prefixing the CSC version with "WASDK_".
 */
package com.wa.sdk.aihelp;

public class WACscConstants {
    public static String TAG = "WASDK_" + AIHelpVersion.VERSION;
}
