/*
 * Gives every common-function hook a no-op default, so a subclass overrides only what it supports
 * and WACommonProxy can call any method without checking whether it is supported.
 */
package com.wa.sdk.common;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;

/**
 * Base for the common component (platform WINGA, module "CMN") created by reflection; subclasses
 * need a no-argument constructor. Everything defaults to doing nothing.
 */
public abstract class WAICommon {

    public void getAppUpdateLink(WACallback<String> callback) {
    }

    public void inviteEventReward(String platform, String eventId, WACallback<WAResult> callback) {
    }

    public void inviteInstallReward(String platform, String userId, String inviteCode, String trackingLink, WACallback<WAResult> callback) {
    }

    public void createInviteRecord(String platform, String eventId, String inviteCode, WACallback<WAResult> callback) {
    }

    public String getInviteRewardStatusSPKey(String platform, String userId) {
        return "";
    }

    /**
     * Left as a no-op, every line passed to WACommonProxy.log is dropped.
     */
    public void log(String tag, String msg) {
    }

    public void logEvent(String platform, String event, long time, String content) {
    }

    public void enableLogcat(Activity activity) {
    }

    public void disableLogcat(Activity activity) {
    }

    /**
     * The default never invokes the callback, so a caller waiting on it hears nothing unless a
     * subclass answers.
     */
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
    }

    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean withRationale, String rationaleTitle, String rationaleMessage, WAPermissionCallback callback) {
    }

    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Returning false tells WACommonProxy the request was not the SDK's, so the activity
        // should handle it itself.
        return false;
    }
}
