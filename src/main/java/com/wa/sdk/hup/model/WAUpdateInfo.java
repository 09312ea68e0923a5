/*
 * Carries one hot-update check result on top of WAResult: checkUpdate in WAHupProxy delivers it
 * through its callback, and startUpdate takes it back as input. It has plain getters and setters
 * and no validation.
 */
package com.wa.sdk.hup.model;

import com.wa.sdk.common.model.WAResult;

public class WAUpdateInfo extends WAResult {
    /**
     * Both flags start false, so a fresh instance reads as no update and not forced until a setter
     * says otherwise.
     */
    private boolean hasUpdate = false;
    private boolean forceUpdate = false;
    private String md5;
    /**
     * Left unset, the int fields read 0 and the String fields read null.
     */
    private int patchId;
    private int patchVersion;
    private String moduleId;
    private String downloadUrl;

    /**
     * The getter keeps the field name hasUpdate rather than an "is" prefix, unlike isForceUpdate.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getMd5() {
        return md5;
    }

    public int getPatchId() {
        return patchId;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setPatchId(int patchId) {
        this.patchId = patchId;
    }

    public void setPatchVersion(int patchVersion) {
        this.patchVersion = patchVersion;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Lists every field, quoting the String ones, then appends the WAResult text after "} "; a
     * field never set shows as null, e.g. md5='null'.
     */
    @Override
    public String toString() {
        return "GhwSdkUpdateInfo{" +
                "hasUpdate=" + hasUpdate +
                ", forceUpdate=" + forceUpdate +
                ", md5='" + md5 + '\'' +
                ", patchId=" + patchId +
                ", patchVersion=" + patchVersion +
                ", moduleId='" + moduleId + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                "} " + super.toString();
    }
}
