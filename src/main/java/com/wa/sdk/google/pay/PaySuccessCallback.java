/*
 * Wraps a caller callback. Success first asks GooglePayReporter to query unconsumed purchases,
 * then passes the same code, message and result on. Errors and cancels pass straight through, and
 * a null caller callback is skipped on every path.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class PaySuccessCallback implements WACallback {
    final GooglePayManager manager;
    final WACallback callback;

    PaySuccessCallback(GooglePayManager manager, WACallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    public void notifySuccess(int i, String s, WAResult waResult) {
        // This query runs even when the caller callback is null.
        GooglePayReporter.getInstance().queryUnconsumedPurchases();

        if (callback != null) {
            callback.onSuccess(i, s, waResult);
        }
    }

    public void notifyError(int i, String s, WAResult waResult, Throwable throwable) {
        if (callback != null) {
            callback.onError(i, s, waResult, throwable);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int i, String s, Object o, Throwable throwable) {
        // Payloads are cast to WAResult, so other non-null types throw ClassCastException.
        notifyError(i, s, (WAResult) o, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object o) {
        notifySuccess(i, s, (WAResult) o);
    }
}
