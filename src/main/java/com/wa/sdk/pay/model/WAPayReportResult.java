/*
 * Result of reporting a payment. It adds an order status to WAResult's code and message, and the
 * status is usually one of the ORDER_STATUS constants. It also carries an int flag that defaults
 * to 0. fromPayStatus turns a raw pay status code into one of those constants.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

public final class WAPayReportResult extends WAResult{

    public static final int ORDER_STATUS_SUCCESS = 1;
    public static final int ORDER_STATUS_FAILED = 2;
    public static final int ORDER_STATUS_CANCELED = 3;
    public static final int ORDER_STATUS_PLATFORM_CHECKING_FAILED = 4;

    private int orderStatus;// 订单结果
    private int noPostEvent = 0;// 是否禁止触发事件

    /**
     * Only two codes are singled out. 200 maps to 1 (success) and -100 maps to 3 (canceled). Any
     * other code, such as 500 or 0, maps to 2 (failed), so ORDER_STATUS_PLATFORM_CHECKING_FAILED
     * is never returned here.
     */
    public static int fromPayStatus(int payStatus){
        switch (payStatus){
            case 200:// 支付成功
                return ORDER_STATUS_SUCCESS;
            case -100:// 支付取消
                return ORDER_STATUS_CANCELED;
            default:
                return ORDER_STATUS_FAILED;
        }
    }

    public int getNoPostEvent() {
        return noPostEvent;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    @Override
    public String toString() {
        return "WAPayReportResult{" +
                "orderStatus=" + orderStatus +
                "} "+super.toString();
    }
}
