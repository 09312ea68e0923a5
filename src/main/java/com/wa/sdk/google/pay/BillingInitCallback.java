/*
 * Carries a pending purchase through billing initialization. When initialization succeeds, it
 * starts the purchase through manager.purchase with the request data captured at construction. An
 * init error or a cancel reports -502 to the caller and writes a pay log entry.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.LogTags;

class BillingInitCallback implements WACallback {
    final GooglePayManager manager;
    final Activity activity;
    final String productId;
    final String extInfo;
    final WACallback callback;

    BillingInitCallback(GooglePayManager manager, Activity activity, String productId, String extInfo, WACallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.productId = productId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    public void onInitSuccess(int i, String s, WAResult waResult) {
        LogUtil.w(LogTags.TAG, "pay init billing success");

        // The purchase starts only after initialization reports success, and the captured
        // activity, product id, extra info and caller callback go through unchanged.
        manager.purchase(activity, productId, extInfo, callback);
    }

    public void onInitError(int i, String s, WAResult waResult, Throwable throwable) {
        // The initializer's code and message are only logged. The caller always gets -502 with a
        // null result and a null throwable.
        LogUtil.w(LogTags.TAG, "pay init billing error:" + i + ".." + s);
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLogger.logPayEvent("Purchase", "Google billing service unusable");
    }

    @Override
    public void onCancel() {
        // A cancelled initialization is reported as the same -502 error, not as a cancel.
        LogUtil.w(LogTags.TAG, "pay init billing cancel");
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLogger.logPayEvent("Purchase", "Google billing service unusable");
    }

    @Override
    public void onError(int i, String s, Object o, Throwable throwable) {
        // The generic payload is cast to WAResult, so any other non-null type throws
        // ClassCastException.
        onInitError(i, s, (WAResult) o, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object o) {
        onInitSuccess(i, s, (WAResult) o);
    }
}
