/*
 * Continues a purchase after an earlier step reports success. It tracks an initiated-payment
 * event, then asks the pay component to create a server order priced from the SkuDetails. When the
 * order is created, its currency, amounts and order id are copied into that SkuDetails before the
 * Google billing flow launches. If the launch throws, a failed WAPurchaseResult with code 400 goes
 * to GooglePayReporter.reportResult instead of the caller. Order errors and cancels, and errors or
 * cancels of the earlier step, go to the caller callback when it is not null.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.LogTags;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

class PurchaseCallback implements WACallback {
    final GooglePayManager manager;
    final Activity activity;
    /**
     * This SkuDetails is changed in place by onOrderCreated, and the same object then goes to
     * launchBillingFlow.
     */
    final SkuDetails skuDetails;
    final String productId;
    final String extInfo;
    final WACallback callback;

    PurchaseCallback(GooglePayManager manager, Activity activity, SkuDetails skuDetails, String productId, String extInfo, WACallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.skuDetails = skuDetails;
        this.productId = productId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    public void onPurchaseSuccess(int i, String s, WAPurchaseResult wagworderResult) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("paymentType", "GOOGLE");
        // The event is tracked before the order is requested, so it is recorded even if order
        // creation later fails.
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_initiated_payment")
                .setDefaultEventValues(map)
                .build();
        event.track(activity);

        // Stays 0, and 0 is then sent as the order amount, if reading the price throws
        // NumberFormatException.
        long amountMicros = 0;
        try {
            amountMicros = skuDetails.getPriceAmountMicros();
        } catch (NumberFormatException e) {

        }
        // The order is created with platform "GOOGLE", the product id, the amount in micros, the
        // SkuDetails currency code, the caller's extInfo and an empty string. The rest of the
        // purchase runs in the anonymous callback.
        manager.payComponent.createOrder("GOOGLE", productId, amountMicros,
                skuDetails.getPriceCurrencyCode(), extInfo, "", new WACallback() {
                    public void onOrderCreated(int i, String s, WAPayOrderResult wapayCreateResult) {
                        // These setters change the shared skuDetails before the launch, so the
                        // billing flow and any failure report see the server's order id, default
                        // amount and virtual currency values.
                        skuDetails.setDefaultCurrency(wapayCreateResult.getDefaultCurrency());
                        skuDetails.setDefaultAmountMicro(wapayCreateResult.getDefaultAmountMicro());
                        skuDetails.setVirtualCoinAmount(wapayCreateResult.getVirtualCoinAmount());
                        skuDetails.setVirtualCurrency(wapayCreateResult.getVirtualCurrency());
                        skuDetails.setOrderId(wapayCreateResult.getOrderId());

                        // launchBillingFlow gets the extInfo returned by the order, not the
                        // caller's. Any exception it throws is caught here, so a failed launch is
                        // still reported.
                        try {
                            //生成google订单
                            manager.launchBillingFlow(activity, productId, skuDetails,
                                    wapayCreateResult.getExtInfo(), callback);
                        } catch (Exception e) {
                            LogUtil.e(LogTags.TAG, "" + LogUtil.getStackTrace(e));

                            WAPurchaseResult waPurchaseResult = new WAPurchaseResult();
                            waPurchaseResult.setCode(400);
                            // s here is the order-creation message, since the lambda-style
                            // parameter shadows the outer s.
                            waPurchaseResult.setMessage(s);
                            waPurchaseResult.setPlatform("GOOGLE");
                            waPurchaseResult.setWAProductId(productId);
                            waPurchaseResult.setOrderId(wapayCreateResult.getOrderId());
                            waPurchaseResult.setDefaultCurrency(wapayCreateResult.getDefaultCurrency());
                            waPurchaseResult.setDefaultAmountMicro(wapayCreateResult.getDefaultAmountMicro());
                            waPurchaseResult.setVirtualCoinAmount(wapayCreateResult.getVirtualCoinAmount());
                            waPurchaseResult.setVirtualCurrency(wapayCreateResult.getVirtualCurrency());
                            waPurchaseResult.setExtInfo(extInfo);
                            // The product id comes from skuDetails, whose sku may differ from the
                            // WA productId set above.
                            waPurchaseResult.setSku(skuDetails.getProductId());
                            // skuDetails.getOrderId() was just set to the server order id, so both
                            // order fields of the result hold the same id.
                            waPurchaseResult.setPlatformOrderId(skuDetails.getOrderId());

                            // The user and server ids are read from the global SDK properties at
                            // the moment of failure.
                            String userId = WASdkProperties.getInstance().getUserId();
                            String areaId = WASdkProperties.getInstance().getServerId();

                            // The caller callback is not passed on this path. The report gets the
                            // server order id, the failed result, true and two nulls.
                            GooglePayReporter.getInstance().reportResult(userId, areaId, wapayCreateResult.getOrderId(), null, waPurchaseResult,
                                    true, null);
                        }
                    }

                    public void onOrderError(int i, String s, WAPayOrderResult wapayCreateResult, Throwable throwable) {
                        //订单创建失败,直接返回错误结果给业务
                        if (callback != null) {
                            WAPurchaseResult waPurchaseResult = new WAPurchaseResult();
                            waPurchaseResult.setCode(i);
                            waPurchaseResult.setMessage(s);
                            waPurchaseResult.setPlatform("GOOGLE");
                            // The order result may be null on error, so order fields are filled
                            // only when it exists. Sku, product id and the caller's extInfo are
                            // always set.
                            if(null != wapayCreateResult) {
                                waPurchaseResult.setOrderId(wapayCreateResult.getOrderId());
                                waPurchaseResult.setDefaultCurrency(wapayCreateResult.getDefaultCurrency());
                                waPurchaseResult.setDefaultAmountMicro(wapayCreateResult.getDefaultAmountMicro());
                                waPurchaseResult.setVirtualCoinAmount(wapayCreateResult.getVirtualCoinAmount());
                                waPurchaseResult.setVirtualCurrency(wapayCreateResult.getVirtualCurrency());
                            }
                            waPurchaseResult.setExtInfo(extInfo);
                            waPurchaseResult.setSku(skuDetails.getProductId());
                            waPurchaseResult.setWAProductId(productId);
                            callback.onError(i, s, waPurchaseResult, throwable);
                        }
                    }

                    // A cancel during order creation reaches the caller as a cancel.
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(int i, String s, Object o, Throwable throwable) {
                        onOrderError(i, s, (WAPayOrderResult) o, throwable);
                    }

                    @Override
                    public void onSuccess(int i, String s, Object o) {
                        onOrderCreated(i, s, (WAPayOrderResult) o);
                    }
                });

        // The method returns as soon as the order is requested, and everything after that happens
        // in the order callback.
        return;
    }

    /**
     * Errors from the preceding step go to the caller with their original code, message and
     * result.
     */
    public void onPurchaseError(int i, String s, WAPurchaseResult wagworderResult, Throwable throwable) {
        if (callback != null) {
            callback.onError(i, s, wagworderResult, throwable);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int i, String s, Object extra, Throwable throwable) {
        // extra must be a WAPurchaseResult or null; any other type throws ClassCastException.
        onPurchaseError(i, s, (WAPurchaseResult) extra, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object data) {
        onPurchaseSuccess(i, s, (WAPurchaseResult) data);
    }
}
