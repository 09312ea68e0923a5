/*
 * Defines what a pay component offers. initialize and pay are required, while order creation,
 * inventory and balance queries, purchase reporting with its observers, and the activity hooks
 * have defaults that a channel overrides as needed.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAChannelBalance;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base for platform pay components (module "PAY") created by reflection; subclasses need a
 * no-argument constructor. Calls a channel does not support default to doing nothing; queries
 * default to false or an empty cache.
 */
public abstract class WAIPay {

    /**
     * Abstract like pay, so every channel must implement both.
     */
    public abstract void initialize(Context context, WACallback<WAResult> callback);

    public abstract void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback);

    /**
     * The default ignores the intent. The void defaults below likewise never call their callbacks,
     * so a caller gets no reply from a channel that does not override them.
     */
    public void entryPayInit(Activity activity, Intent intent) {
    }

    public void payUI(Activity activity, WASdkPayChannel payChannel, WACallback<WAPurchaseResult> callback) {
    }

    /**
     * Returns false by default, so a channel that does not override this reads as unavailable.
     */
    public boolean isPayServiceAvailable(Context context) {
        return false;
    }

    public void queryInventory(WACallback<WASkuResult> callback) {
    }

    public void queryChannelProduct(WACallback<Map<String, WAChannelProduct>> callback) {
    }

    public void queryChannelBalance(WACallback<WAChannelBalance> callback) {
    }

    /**
     * The default returns false without reading the list.
     */
    public boolean fetchProductInformationForIds(List<WASdkPayChannel> payChannelList) {
        return false;
    }

    public void createOrder(String platform, String sku, long price, String currency, String extInfo, String notifyUrl, WACallback<WAPayOrderResult> callback) {
    }

    public void payLog(String platform, String title, String message) {
    }

    public void initializePayReporter(Context context) {
    }

    public void reportPurchaseResult(WAPayReportBean payReportBean, boolean online, WACallback<WAPayReportResult> callback) {
    }

    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
    }

    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {
    }

    /**
     * The default map is immutable and always empty; callers must not add to it.
     */
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return Collections.emptyMap();
    }

    /**
     * Returning false tells the caller the result was not consumed here.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onDestroy() {
    }
}
