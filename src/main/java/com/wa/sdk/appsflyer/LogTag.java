package com.wa.sdk.appsflyer;

/**
 * The tag is mutable; WAAFCore rewrites it during initialize.
 */
public abstract class LogTag {

    /** 日志 TAG：WASDK_ + AppsFlyer 模块版本 */
    public static String TAG = "WASDK" + "_" + AppsFlyerVersion.sdkVersion;
}
