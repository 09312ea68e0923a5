/*
 * Turns the server's answer to a purchase report into the caller's final outcome. It reuses the
 * WAPurchaseResult given at construction as the payload and overwrites its code on most paths. On
 * a report success, order status 1 succeeds with code 200, status 4 fails with -508, status 3
 * cancels, and any other status fails with 400. When the report call itself fails, a result
 * already coded 200 is still delivered as success with code -507, and anything else as error 400.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

class ReportCallback implements WACallback {
    final GooglePayManager manager;
    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    ReportCallback(GooglePayManager manager, WACallback callback, WAPurchaseResult purchaseResult) {
        this.manager = manager;
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    public void onReportSuccess(int i, String s, WAPayReportResult wapayReportResult) {
        if (1 == wapayReportResult.getOrderStatus()) {
            if (callback != null) {
                // On status 1, purchaseResult is passed on with its code unchanged.
                callback.onSuccess(200, "Purchase success: " + wapayReportResult.getMessage(), purchaseResult);
            }
        } else if (4 == wapayReportResult.getOrderStatus()) {
            //客户端下单失败,直接返回错误结果给业务
            if (callback != null) {
                // The code is written into the shared result before the callback, so the caller
                // reads -508 from both the argument and the result.
                purchaseResult.setCode(-508);
                callback.onError(-508,
                        "Report order error: " + wapayReportResult.getMessage(),
                        purchaseResult, null);
            }
        } else if (3 == wapayReportResult.getOrderStatus()) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            //客户端下单失败,直接返回错误结果给业务
            if (callback != null) {
                purchaseResult.setCode(400);
                callback.onError(400,
                        "Purchase failed: " + wapayReportResult.getMessage(),
                        purchaseResult, null);
            }
        }
    }

    public void onReportError(int i, String s, WAPayReportResult wapayReportResult, Throwable throwable) {
        // Replacing 200 with -507 lets the caller tell this success from a status-1 success by its
        // code alone.
        if (200 == purchaseResult.getCode()) {
            if (callback != null) {
                purchaseResult.setCode(-507);
                callback.onSuccess(-507,
                        "Purchase success: " + (wapayReportResult == null ? s : wapayReportResult.getMessage()),
                        purchaseResult);
            }
        } else {
            //客户端下单失败,直接返回错误结果给业务
            if (callback != null) {
                purchaseResult.setCode(i);
                callback.onError(400,
                        "Purchase failed: " + (wapayReportResult == null ? s : wapayReportResult.getMessage()),
                        purchaseResult, null);
            }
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
        // extra is cast to WAPayReportResult, and a null is handled by the message fallback in
        // onReportError.
        onReportError(i, s, (WAPayReportResult) extra, throwable);
    }

    @Override
    public void onSuccess(int i, String s, Object data) {
        // data is dereferenced for its order status, so a null success payload throws
        // NullPointerException.
        onReportSuccess(i, s, (WAPayReportResult) data);
    }
}
