package com.wa.sdk.appsflyer;

public abstract class AppsFlyerVersion {

    /**
     * Default value, overwritten in WAAFCore.initialize.
     */
    public static String sdkVersion = "APPSFLYER"+"4.3.0";
}
