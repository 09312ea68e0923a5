/*
 * After the token refresh started for a 4014 unbind error, repeats the unbind with the same
 * platform and platform user id. It reports directly to the caller's callback, so a second 4014 is
 * not refreshed again. If the refresh fails, the caller gets the stored original unbind error, not
 * the refresh error; cancels are passed through.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WALoginResult;

class UnbindRetryCallback implements WACallback<WALoginResult> {
    final UnbindRefreshCallback parent;
    final int code;
    final String message;
    final WAResult data;
    final Throwable t;

    UnbindRetryCallback(UnbindRefreshCallback parent, int code, String message, WAResult data, Throwable t) {
        this.parent = parent;
        this.code = code;
        this.message = message;
        this.data = data;
        this.t = t;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult data) {
        notifyRetry(code, message, data);
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable t) {
        notifyRetryFailed(code, message, data, t);
    }

    @Override
    public void onCancel() {
        if (parent.parent.callback != null) {
            parent.parent.callback.onCancel();
        }
    }

    /**
     * The bound-account check is not repeated, and the refresh result's own data is not used.
     */
    public void notifyRetry(int code, String message, WALoginResult data) {
        final UnbindCallback unbindCallback = parent.parent;
        unbindCallback.accountManager.executeUnbind(unbindCallback.platform, unbindCallback.puserId, unbindCallback.callback);
    }

    public void notifyRetryFailed(int code, String message, WALoginResult data, Throwable t) {
        if (parent.parent.callback != null) {
            parent.parent.callback.onError(this.code, this.message, this.data, this.t);
        }
    }
}
