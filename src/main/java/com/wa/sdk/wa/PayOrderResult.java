/*
 * A WAResult that also carries a list of WAPayReportBean orders. Orders are appended with
 * addOrder, and getOrderData returns the backing list itself, so changes through it alter this
 * result. toString adds the order list to the parent's output.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

public class PayOrderResult extends WAResult {
    private final List<WAPayReportBean> mOrderData = new ArrayList<WAPayReportBean>();

    /**
     * 获取订单信息
     *
     * @return 订单信息列表
     */
    public List<WAPayReportBean> getOrderData() {
        return mOrderData;
    }

    public void addOrder(WAPayReportBean bean) {
        mOrderData.add(bean);
    }

    @Override
    public String toString() {
        return "WAPayOrderResult{" +
                "mOrderData=" + mOrderData +
                "} " + super.toString();
    }
}
