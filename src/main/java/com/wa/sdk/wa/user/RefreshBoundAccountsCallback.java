/*
 * Holds the 4014 error of a bound-account query while the token is refreshed. After a successful
 * refresh it runs the query once more with the caller's callback directly, so a second 4014 is not
 * refreshed again. If the refresh fails, the caller gets the stored query error rather than the
 * refresh error.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WALoginResult;

class RefreshBoundAccountsCallback implements WACallback<WALoginResult> {
    final BoundAccountsCallback parent;
    final int code;
    final String message;
    final WAAccountResult data;
    final Throwable t;
    RefreshBoundAccountsCallback(BoundAccountsCallback parent, int code, String message, WAAccountResult data, Throwable t) {
        this.parent = parent;
        this.code = code;
        this.message = message;
        this.data = data;
        this.t = t;
    }
    @Override
    public void onSuccess(int code, String message, WALoginResult data) {
        notifyRefreshed(code, message, data);
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable t) {
        notifyRefreshFailed(code, message, data, t);
    }

    @Override
    public void onCancel() {
        if (parent.callback != null) {
            parent.callback.onCancel();
        }
    }
    /**
     * The task is created through the manager instance because QueryBoundAccountsTask is an inner
     * class; the first query's excludeGuest value is passed again.
     */
    public void notifyRefreshed(int code, String message, WALoginResult data) {
        parent.accountManager.new QueryBoundAccountsTask(parent.callback).execute(parent.excludeGuest);
    }
    public void notifyRefreshFailed(int code, String message, WALoginResult data, Throwable t) {
        if (parent.callback != null) {
            parent.callback.onError(this.code, this.message, this.data, this.t);
        }
    }
}
