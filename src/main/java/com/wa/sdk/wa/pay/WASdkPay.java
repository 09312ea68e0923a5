/*
 * Entry point of the payment module, which hands every call to shared singletons. initialize sets
 * up the purchase logger, the pay reporter and the order report manager, then reports success.
 * Purchases, product queries, order creation and release go to PayManager. Result reporting and
 * observer registration go to WAPayReporter.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.OrderReportManager;
import com.wa.sdk.wa.PurchaseLogger;

import java.util.Map;

/**
 * WASdkPay：pay接口的具体实现类
 *该类作为支付模块的入口类，定义了支付模块提供给外部调用的方法。
 */

public class WASdkPay extends WAIPay {

    @Override
    public void initialize(Context context, WACallback<WAResult> callback) {
        // These three singletons are set up one after another. Success is reported only after all
        // three calls return.
        PurchaseLogger.getInstance().init(context);
        WAPayReporter.getInstance().initialize(context);
        OrderReportManager.getInstance().init(context);

        // A null callback is allowed and skips notification. Otherwise the result always carries
        // code 200 and the same message.
        if (callback != null) {
            WAResult result = new WAResult(200, "WASdkPay initialize success!");
            callback.onSuccess(200, "WASdkPay initialize success!", result);
        }

    }

    @Override
    public void pay(Activity activity, String sku, String ext, WACallback<WAPurchaseResult> callback) {
        // Logs the sku and ext before delegating, so each pay request is traced even if PayManager
        // fails.
        LogUtil.d(LogTags.TAG, "Call pay product: "+sku + ", ext:"+ext);
        PayManager.getInstance().pay(activity, sku, ext, callback);
    }

    @Override
    public void queryInventory(WACallback<WASkuResult> callback) {
        PayManager.getInstance().queryProducts(callback);
    }

    @Override
    public void payLog(String wingaOrderID, String sku, String ext) {
        PurchaseLogger.getInstance().logPurchase(wingaOrderID, sku, ext);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always returns false, so this class never claims an activity result.
        return false;
    }

    @Override
    public void onDestroy() {
        PayManager.getInstance().release();
    }

    @Override
    public void initializePayReporter(Context context) {
        // This is the same call that initialize already makes, exposed for callers that need only
        // the reporter.
        WAPayReporter.getInstance().initialize(context);
    }

    @Override
    public void reportPurchaseResult(WAPayReportBean payReportBean, boolean online, WACallback<WAPayReportResult> callback) {
        WAPayReporter.getInstance().reportPurchase(payReportBean, online, callback);
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().registerReportObserver(observer);
    }

    @Override
    public void unregisterReportPurchaseObserver(WAPayReportObserver observer) {
        WAPayReporter.getInstance().unregisterReportObserver(observer);
    }


    @Override
    public void createOrder(String type, String sku, long price, String currency, String extInfo, String notifyUrl, WACallback<WAPayOrderResult> callback) {
        // Every argument is passed unchanged to PayManager.payProduct.
        PayManager.getInstance().payProduct(type, sku, price, currency, extInfo, notifyUrl, callback);
    }

    @Override
    public boolean isPayServiceAvailable(Context context) {
        // Availability depends only on the factory returning a non-null component for
        // "WINGA"/"PAY". The context argument is not used.
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        return pay != null;
    }

    @Override
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        // Returns the reporter's own map as it stands.
        return WAPayReporter.getInstance().getPayReporterMemoryCache();
    }
}
