/*
 * Receives the outcome of a platform login started for binding and turns a successful one into the
 * bind request. It carries the state of one bind flow: the AccountManager, the caller's callback,
 * the target platform, the current user id, the previous platform and user id, and the extra info.
 * BindAccountCallback and BindRetryCallback read these back through their parent references.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.LogTags;

class BindCallback implements WACallback {
    final AccountManager accountManager;
    final WABindCallback callback;
    final String platform;
    final String userId;
    final String preUserId;
    final String prePlatform;
    final String extra;
    BindCallback(AccountManager accountManager, WABindCallback callback, String platform, String userId, String preUserId, String prePlatform, String extra) {
        this.accountManager = accountManager;
        this.callback = callback;
        this.platform = platform;
        this.userId = userId;
        this.preUserId = preUserId;
        this.prePlatform = prePlatform;
        this.extra = extra;
    }
    @Override
    public void onSuccess(int code, String message, Object data) {
        onLoginSuccess(code, message, (WALoginResult) data);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        onLoginFailed(code, message, (WALoginResult) data, throwable);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Checks the manager's cancel flag first, because the login may finish after cancelBind. A
     * null login result is reported as 400. Otherwise the platform token and platform user id from
     * the login go to bindAccount, wrapped in a BindAccountCallback for token-refresh handling.
     */
    public void onLoginSuccess(int code, String message, WALoginResult loginResult) {
        if (accountManager.bindCancelled) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        if (loginResult == null) {
            if (callback != null) {
                callback.onError(400, "Binding account failed, loginAccount to account error", null, null);
            }
        } else {
            LogUtil.i(LogTags.TAG, "WAAccountManager--Binding account/loginAccount platform " + platform + " success.");
            String platformToken = loginResult.getPlatformToken();
            String platformUserId = loginResult.getPlatformUserId();
            accountManager.bindAccount(userId, preUserId, prePlatform, platform, platformToken, platformUserId, extra, new BindAccountCallback(this, platformToken, platformUserId));
        }
    }

    /**
     * Every login failure is reported as code 400, whatever its original code. The message ends
     * with the throwable's message when there is one, otherwise with the login's message.
     */
    public void onLoginFailed(int code, String message, WALoginResult loginResult, Throwable throwable) {
        if (callback != null) {
            callback.onError(400, "Binding account failed, loginAccount to account error:" + (throwable != null ? throwable.getMessage() : message), null, null);
        }
    }
}
