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

/**
 * Each method forwards to a shared manager or to WALogcat, with arguments passed through
 * unchanged; results and callbacks come from those classes.
 */
public class WASdkCommon extends WAICommon {
    @Override
    public void getAppUpdateLink(WACallback<String> callback) {
        CpsUrlFetcher.getInstance().getAppUpdateLink(callback);
    }

    @Override
    public void inviteEventReward(String gameId, String userId, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().inviteEventReward(gameId, userId, callback);
    }

    @Override
    public void inviteInstallReward(String gameId, String  userId, String inviteCode, String trackingLink, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().inviteInstallReward(gameId, userId,inviteCode, trackingLink,  callback);
    }

    @Override
    public void createInviteRecord(String gameId, String userId, String inviteCode, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance() .createInviteRecord(gameId, userId, inviteCode, callback);
    }
    @Override
    public String getInviteRewardStatusSPKey(String gameId,String userId) {
        // The returned key comes from InviteRewardManager and depends on both the game id and the
        // user id.
        return InviteRewardManager.getInstance().getInviteRewardStatusSPKey(gameId, userId);
    }
    @Override
    public void log(String buildId,String msg) {
        WALogcat.log(buildId,msg);
    }

    @Override
    public void logEvent(String buildId,String event, long duration, String extras) {
        WALogcat.logEvent(buildId,event,duration,extras);
    }

    @Override
    public void enableLogcat(Activity  activity) {
        WALogcat.getInstance().enableLogcat(activity);
    }

    @Override
    public void disableLogcat(Activity  activity) {
        WALogcat.getInstance().disableLogcat(activity);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        PermissionManager.getInstance().checkSelfPermission(activity,permission,callback);
    }

    @Override
    public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean withRationale, String rationaleTitle, String rationaleMessage, WAPermissionCallback callback) {
        PermissionManager.getInstance().checkSelfPermission(activity,permission,withRationale,rationaleTitle,rationaleMessage,callback);
    }

    @Override
    public boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
       return PermissionManager.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }
}
