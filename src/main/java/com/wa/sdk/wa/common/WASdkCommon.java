/*
 * Implements the common SDK interface by forwarding each call to a helper for update links, invite
 * rewards, log capture and runtime permissions. It holds no state: every method is a single call
 * to a singleton or static method, passing its arguments through unchanged. Permission requests
 * pair with onRequestPermissionsResult, which the host activity routes here so the permission
 * manager can match a result to its request and report whether it handled it.
 */
package com.wa.sdk.wa.common;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.CpsUrlFetcher;
import com.wa.sdk.wa.InviteRewardManager;
import com.wa.sdk.wa.PermissionManager;
import com.wa.sdk.wa.common.logcat.WALogcat;

public class WASdkCommon extends WAICommon {
    @Override
    public void getAppUpdateLink(WACallback<String> callback) {
        // The download link arrives through the callback rather than as a return value.
        CpsUrlFetcher.create().fetchCpsDownloadUrl(callback);
    }

    @Override
    public void inviteEventReward(String gameId, String userId, WACallback<WAResult> callback) {
        // Event rewards, install reports and invite creation all go to the same reward manager
        // singleton keyed by game and user id.
        InviteRewardManager.getInstance().requestEventReward(gameId, userId, callback);
    }

    @Override
    public void inviteInstallReward(String gameId, String  userId, String inviteCode, String trackingLink, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().reportInviteInstall(gameId, userId,inviteCode, trackingLink,  callback);
    }

    @Override
    public void createInviteRecord(String gameId, String userId, String inviteCode, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance() .createInvite(gameId, userId, inviteCode, callback);
    }
    @Override
    public String getInviteRewardStatusSPKey(String gameId,String userId) {
        // Returns the manager's key for this game and user pair without reading any stored value
        // here.
        return InviteRewardManager.getInstance().getAlreadyRewardedKey(gameId, userId);
    }
    @Override
    public void log(String buildId,String msg) {
        // log and logEvent go through static methods and need no activity, while the enable and
        // disable switches use the logcat singleton with the given activity.
        WALogcat.logMessage(buildId,msg);
    }

    @Override
    public void logEvent(String buildId,String event, long duration, String extras) {
        WALogcat.logPlatformEvent(buildId,event,duration,extras);
    }

    @Override
    public void enableLogcat(Activity  activity) {
        WALogcat.getInstance().enableAutoAttach(activity);
    }

    @Override
    public void disableLogcat(Activity  activity) {
        // Disabling calls detachFloatingButtonOnStop, a different method from the one enabling
        // uses, with the same activity.
        WALogcat.getInstance().detachFloatingButtonOnStop(activity);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        PermissionManager.getInstance().requestPermission(activity,permission,callback);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean withRationale, String rationaleTitle, String rationaleMessage, WAPermissionCallback callback) {
        // Also forwards whether to show a rationale, plus its title and message, to the permission
        // manager.
        PermissionManager.getInstance().requestPermissionWithMessages(activity,permission,withRationale,rationaleTitle,rationaleMessage,callback);
    }

    @Override
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
       // Returns the manager's result unchanged, so the host can tell whether this request code
       // belonged to it.
       return PermissionManager.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }
}
