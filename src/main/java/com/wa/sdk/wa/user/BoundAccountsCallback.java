/*
 * Sits between a bound-account query and the caller's callback, passing success and cancel
 * straight through. On code 4014 it refreshes the session token and hands the original error to
 * RefreshBoundAccountsCallback. That callback either repeats the query or, if the refresh fails,
 * reports the original error. The excludeGuest flag is kept so the repeated query uses the same
 * filter.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;

class BoundAccountsCallback implements WACallback<WAAccountResult> {
    final AccountManager accountManager;
    final WACallback callback;
    final boolean excludeGuest;
    BoundAccountsCallback(AccountManager accountManager, WACallback callback, boolean excludeGuest) {
        this.accountManager = accountManager;
        this.callback = callback;
        this.excludeGuest = excludeGuest;
    }
    @Override
    public void onSuccess(int code, String message, WAAccountResult data) {
        notifySuccess(code, message, data);
    }

    @Override
    public void onError(int code, String message, WAAccountResult waAccountResult, Throwable t) {
        notifyError(code, message, waAccountResult, t);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }
    public void notifySuccess(int code, String message, WAAccountResult data) {
        if (callback != null) {
            callback.onSuccess(code, message, data);
        }
    }

    /**
     * Codes other than 4014 reach the caller unchanged, with their data and throwable.
     */
    public void notifyError(int code, String message, WAAccountResult data, Throwable t) {
        // 4014: the token has to be refreshed before querying again
        if (4014 == code) {
            accountManager.refreshToken(new RefreshBoundAccountsCallback(this, code, message, data, t));
            return;
        }
        if (callback != null) {
            callback.onError(code, message, data, t);
        }
    }
}
