/*
 * Holds the CSC module version string, which WACscConstants builds into its log tag.
 */
package com.wa.sdk.aihelp;

public abstract class AIHelpVersion {
    /**
     * CSC版本号
     */
    public static String VERSION = "CSC4.2.0";
}
