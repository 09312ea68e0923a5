/*
 * Handles the result of consuming one purchase for GooglePayReporter. On OK or response code 8, it
 * clears the reporter's consuming flag and calls consumeNextPurchase. Any other failure triggers
 * one retry of the same consume while the billing client is connected. A payment event is tracked
 * only after a consume returns OK.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.google.LogTags;

class ConsumeResponseHandler implements ConsumeResponseListener {
    final GooglePayReporter manager;
    final Purchase purchase;
    final ConsumeParams consumeParams;

    ConsumeResponseHandler(GooglePayReporter manager, Purchase purchase, ConsumeParams consumeParams) {
        this.manager = manager;
        this.purchase = purchase;
        this.consumeParams = consumeParams;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The flag is cleared before consumeNextPurchase is called, so that call already runs
            // with consuming false.
            manager.consuming = false;
            LogUtil.d(LogTags.TAG, "谷歌支付消耗成功: " + purchase.toString());
            manager.consumeNextPurchase();
            // Tracking comes after the queue advances and only for a consume that returned OK.
            manager.trackPaymentEvent(this.purchase);
        } else {
            LogUtil.e(LogTags.TAG, "谷歌支付消耗异常: " + purchase.toString());

            // Response code 8 is not retried or tracked: the handler simply moves on to the next
            // purchase.
            if (billingResult.getResponseCode() == 8) {
                manager.consuming = false;
                manager.consumeNextPurchase();
                return;
            }

            // Retry the consumption once while the billing client is still connected
            if (GooglePayManager.getInstance().isBillingConnected()) {
                // The retry reuses the original ConsumeParams. Its listener clears the flag and
                // advances whatever the outcome, so each purchase gets at most one retry, and it
                // is tracked only if that retry returns OK.
                GooglePayManager.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        manager.consuming = false;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            manager.trackPaymentEvent(purchase);
                        }
                        manager.consumeNextPurchase();
                    }
                });
            }
        }
    }
}
