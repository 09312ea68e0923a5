/*
 * Routes user-account calls to the GoogleLoginManager singleton; the class holds no state,
 * initialize does nothing, and onActivityResult answers false for every request.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.google.GoogleLoginManager;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

public final class WAGGUser extends WAIUser {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void initialize(Context context) {
    }

    /**
     * The flag and extra arguments pass through untouched; their meaning is settled inside
     * GoogleLoginManager.login.
     */
    @Override
    public void login(final Activity activity, final boolean flag, final WACallback<WALoginResult> callback, final String extra) {
        GoogleLoginManager.getInstance().login(activity, flag, callback, extra);
    }

    @Override
    public void logout() {
        GoogleLoginManager.getInstance().logout();
    }

    /**
     * The activity argument is not passed on; account info is looked up with the callback alone.
     */
    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        GoogleLoginManager.getInstance().getGoogleAccountInfo(callback);
    }

    @Override
    public void openReview(Activity activity, WACallback<Boolean> callback) {
        GoogleLoginManager.getInstance().openGoogleReview(activity, callback);
    }
}
