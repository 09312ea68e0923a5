/*
 * Receives the lookup of one sku before a purchase. A found SkuDetails goes to
 * manager.startPurchase with the activity, extra info, payload and caller callback. A null result
 * or an error is reported to the caller and logged as a missing product, and a cancel is passed on
 * and logged as a canceled payment. Logging happens even when the caller callback is null.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

class SkuQueryCallback implements WACallback {
    final GooglePayManager manager;
    final WACallback callback;
    final String sku;
    final Activity activity;
    final String extInfo;
    final String payload;

    SkuQueryCallback(GooglePayManager manager, WACallback callback, String sku, Activity activity, String extInfo, String payload) {
        this.manager = manager;
        this.callback = callback;
        this.sku = sku;
        this.activity = activity;
        this.extInfo = extInfo;
        this.payload = payload;
    }

    public void onSkuDetails(int i, String s, SkuDetails skuDetails) {

        // A successful lookup with no details counts as a missing product. The caller gets error
        // 400 with a null result, and startPurchase is never reached.
        if (skuDetails == null) {
            if (callback != null) {
                callback.onError(400, "sku dose not exits", null, null);
            }
            PayLogger.logPayEvent("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
            return;
        }

       // Arguments follow startPurchase's order: extInfo comes before skuDetails, and payload
       // comes after.
       manager.startPurchase(activity, extInfo, skuDetails, payload,callback);

    }

    /**
     * The lookup's code, message and throwable reach the caller, but the SkuDetails is replaced by
     * null. The log uses the same missing-product text whatever the error.
     */
    public void onSkuError(int i, String s, SkuDetails skuDetails, Throwable throwable) {
        if (callback != null) {
            callback.onError(i, s, null, throwable);
        }
        PayLogger.logPayEvent("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
        PayLogger.logPayEvent("Purchase", "Payment canceled!");
    }

    @Override
    public void onError(int i, String s, Object o, Throwable throwable) {
        // Payloads are cast to SkuDetails, so any other non-null type throws ClassCastException.
        onSkuError(i, s, (SkuDetails) o, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object o) {
        onSkuDetails(i, s, (SkuDetails) o);
    }
}
