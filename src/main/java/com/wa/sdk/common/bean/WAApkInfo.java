/*
 * Holds an APK's package name, version code, version name and signing signatures as a mutable bean
 * filled through setters. getSignatureString reduces the signatures to the character form of the
 * first one, or null when there are none.
 */
package com.wa.sdk.common.bean;

import android.content.pm.Signature;

import java.util.Arrays;

/**
 * Apk info class.
 */

public class WAApkInfo {

    /**
     * The array is stored and handed back as given by setSignatures and getSignatures, so callers
     * share the same array object with this bean.
     */
    private Signature[] signatures;
    private String packageName;
    private int versionCode;
    private String versionName;

    public WAApkInfo() {

    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignatureString() {
        if (signatures == null || signatures.length < 1) {
            return null;
        }
        // Only index 0 is used; any further signatures in the array do not affect the returned
        // string.
        return signatures[0].toCharsString();
    }

    public Signature[] getSignatures() {
        return signatures;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignatures(Signature[] signatures) {
        this.signatures = signatures;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "WAApkInfo{" +
                "signatures=" + Arrays.toString(signatures) +
                ", packageName='" + packageName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
