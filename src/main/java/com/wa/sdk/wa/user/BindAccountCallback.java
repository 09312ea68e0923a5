/*
 * Wraps the caller's WABindCallback for one bind request, forwarding progress, success, error and
 * cancel to the callback held by its BindCallback parent. It also keeps the platform token and
 * platform user id from the login. On error code 4014 it can then refresh the session token
 * through AccountManager.refreshToken and let BindRetryCallback send the same bind again without a
 * second platform login.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;

class BindAccountCallback implements WABindCallback {
    final BindCallback parent;
    final String accessToken;
    final String puserId;
    BindAccountCallback(BindCallback parent, String accessToken, String puserId) {
        this.parent = parent;
        this.accessToken = accessToken;
        this.puserId = puserId;
    }
    @Override
    public void onBindingAccount(String s, String s1) {
        if (parent.callback != null) {
            parent.callback.onBindingAccount(s, s1);
        }
    }

    @Override
    public void onLoginAccount(String s) {
        if (parent.callback != null) {
            parent.callback.onLoginAccount(s);
        }
    }

    @Override
    public void onSuccess(int code, String message, WABindResult bindResult) {
        notifySuccess(code, message, bindResult);
    }

    @Override
    public void onError(int code, String message, WABindResult bindResult, Throwable throwable) {
        notifyError(code, message, bindResult, throwable);
    }

    @Override
    public void onCancel() {
        if (parent.callback != null) {
            parent.callback.onCancel();
        }
    }

    public void notifySuccess(int code, String message, WABindResult bindResult) {
        if (parent.callback != null) {
            parent.callback.onSuccess(code, message, bindResult);
        }
    }

    /**
     * Every code other than 4014 reaches the caller unchanged, together with the result and the
     * throwable.
     */
    public void notifyError(int code, String message, WABindResult bindResult, Throwable throwable) {
        // 4014: the token has to be refreshed before binding again
        if (4014 == code) {
            parent.accountManager.refreshToken(new BindRetryCallback(this));
            return;
        }
        if (parent.callback != null) {
            parent.callback.onError(code, message, bindResult, throwable);
        }
    }
}
