/*
 * Waits for the token refresh started after a 4014 bind error, then repeats the bind with the same
 * values as before, including the token and platform user id kept by BindAccountCallback. The
 * repeat reports directly to the caller's callback, so a further error reaches the caller without
 * another refresh.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class BindRetryCallback implements WACallback {
    final BindAccountCallback parent;
    BindRetryCallback(BindAccountCallback parent) {
        this.parent = parent;
    }
    @Override
    public void onSuccess(int code, String message, Object data) {
        retryBind(code, message, (WALoginResult) data);
    }

    /**
     * Only a successful refresh matters here; the refresh's own code, message and data are not
     * used.
     */
    public void retryBind(int code, String message, WALoginResult data) {
        final BindCallback bindCallback = parent.parent;
        bindCallback.accountManager.bindAccount(bindCallback.userId, bindCallback.preUserId, bindCallback.prePlatform, bindCallback.platform, parent.accessToken, parent.puserId, bindCallback.extra, bindCallback.callback);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        if (parent.parent.callback != null) {
            parent.parent.callback.onError(code, message, null, null);
        }
    }

    @Override
    public void onCancel() {
        if (parent.parent.callback != null) {
            parent.parent.callback.onCancel();
        }
    }
}
