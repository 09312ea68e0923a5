/*
 * Holds one crash's saved values in three sorted maps, together with its time, stack trace and
 * extra info. getExtInfoPrefix turns the device map and the SDK's "extInfo" value into a block of
 * text. Because the maps are sorted, the same values always give the same line order in that
 * block.
 */
package com.wa.sdk.wa;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A crash read back from its cache file (see CrashHandler): the device, app and SDK values saved
 * at the crash, its time and stack trace, and the extra info sent with the report.
 */
public class CrashInfo {

    /**
     * TreeMap keeps its keys in ascending order, which fixes the line order in getExtInfoPrefix;
     * putting a null key throws NullPointerException.
     */
    private SortedMap<String, String> deviceInfo = new TreeMap<String, String>();
    private SortedMap<String, String> appInfo = new TreeMap<String, String>();
    private SortedMap<String, String> sdkInfo = new TreeMap<String, String>();
    private long timestamp;
    private String exception;
    private String extInfo;

    /**
     * A repeated key replaces the earlier value; the same holds for the app and SDK maps.
     */
    public void putDeviceInfo(String key, String value) {
        deviceInfo.put(key, value);
    }

    public String getDeviceInfo(String key) {
        return deviceInfo.get(key);
    }

    public void putAppInfo(String key, String value) {
        appInfo.put(key, value);
    }

    public String getAppInfo(String key) {
        return appInfo.get(key);
    }

    public void putSdkInfo(String key, String value) {
        sdkInfo.put(key, value);
    }

    public String getSdkInfo(String key) {
        return sdkInfo.get(key);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * The saved device values, one "key=value" line each, followed by the SDK finger id saved at
     * the crash ("extInfo" of the SDK values).
     */
    public String getExtInfoPrefix() {
        StringBuilder sb = new StringBuilder();
        // Example: device values {model=X, os=9} and an SDK extInfo of "abc" give
        // "model=X\nos=9\nextInfo=abc". Without an extInfo entry, the last line is just
        // "extInfo=".
        for (Iterator<Map.Entry<String, String>> iterator = deviceInfo.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        // containsKey is checked so that a missing key prints nothing rather than the text "null".
        // A key that is present with a null value still appends "null".
        sb.append("extInfo=").append(sdkInfo.containsKey("extInfo") ? sdkInfo.get("extInfo") : "");
        return sb.toString();
    }
}
