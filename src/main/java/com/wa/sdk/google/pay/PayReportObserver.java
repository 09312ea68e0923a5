/*
 * Receives report results from the pay component and passes GOOGLE purchases back to
 * GooglePayReporter for consumption. On success it queues only reports with order status 1. On
 * error it queues only when the app is in the foreground and the purchase is more than seven days
 * old. In both cases it stores the bean in pendingReports under its platform order id, which
 * trackPaymentEvent reads later.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

/**
 * 支付数据上报结果回调监听
 *
 */
class PayReportObserver extends WAPayReportObserver {

    final GooglePayReporter reporter;

    PayReportObserver(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    protected void onReportError(WAPayReportBean payReportBean, boolean whenOnForeground) {
        if (payReportBean == null) {
            return;
        }
        if (!"GOOGLE".equals(payReportBean.getPlatform()) || !whenOnForeground) {
            return;
        }
        long purchaseTime = payReportBean.getPurchaseTime();
        // 购买超过7天的订单才加入消耗队列
        if (System.currentTimeMillis() - purchaseTime > 7 * 24 * 60 * 60 * 1000L) {
            Purchase purchase = (Purchase) payReportBean.getExtra("extra_google_purchase");
            if (purchase != null) {
                reporter.enqueuePurchase(purchase);
                reporter.pendingReports.put(payReportBean.getPlatformOrderId(), payReportBean);
            }
        }
    }

    @Override
    protected void onReportSuccess(WAPayReportBean payReportBean) {
        if (payReportBean == null) {
            return;
        }
        if (!"GOOGLE".equals(payReportBean.getPlatform())) {
            return;
        }
        Purchase purchase = (Purchase) payReportBean.getExtra("extra_google_purchase");
        // Only status 1, the value the recovery paths set, leads to consumption.
        if (purchase != null && 1 == payReportBean.getOrderStatus()) {
            reporter.enqueuePurchase(purchase);
            reporter.pendingReports.put(payReportBean.getPlatformOrderId(), payReportBean);
        }
    }
}
