/*
 * Receives the unbind result and passes success and cancel to the caller. On 4014 it refreshes the
 * session token and hands the original error to UnbindRetryCallback for one repeat.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class UnbindRefreshCallback implements WACallback<WAResult> {
    final UnbindCallback parent;

    UnbindRefreshCallback(UnbindCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(int code, String message, WAResult data) {
        notifySuccess(code, message, data);
    }

    @Override
    public void onError(int code, String message, WAResult data, Throwable t) {
        notifyError(code, message, data, t);
    }

    @Override
    public void onCancel() {
        if (parent.callback != null) {
            parent.callback.onCancel();
        }
    }

    public void notifySuccess(int code, String message, WAResult data) {
        if (parent.callback != null) {
            parent.callback.onSuccess(code, message, data);
        }
    }

    /**
     * Every other error code reaches the caller with its data and throwable unchanged.
     */
    public void notifyError(int code, String message, WAResult data, Throwable t) {
        // 4014: the token has to be refreshed before unbinding again
        if (4014 == code) {
            parent.accountManager.refreshToken(new UnbindRetryCallback(this, code, message, data, t));
            return;
        }
        if (parent.callback != null) {
            parent.callback.onError(code, message, data, t);
        }
    }
}
