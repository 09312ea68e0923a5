/*
 * Result of creating a payment order. It extends WAResult's code and message with the product
 * name, ID and description, an order ID, an amount in a default currency, a virtual currency
 * amount, and extension info. The fields are filled either one by one through setters or in bulk
 * by setDataFromJSONObject from an order JSON object. The bulk fill does not touch productId or
 * productDesc. toString prints the code, message and most of this class's fields, then appends
 * super.toString().
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

public class WAPayOrderResult extends WAResult{

    /**
     * Fields start as null and amounts as 0, and they stay that way until a setter or
     * setDataFromJSONObject assigns them.
     */
    private String productName = null;
    private String orderId = null;
    private String virtualCurrency = null;
    private long virtualCoinAmount = 0;
    private String defaultCurrency = null;
    private long defaultAmountMicro = 0;

    private String extInfo;// SDK返回的扩展信息

    private String productId = null;// 道具ID
    private String productDesc;// 道具描述

    public WAPayOrderResult() {
    }

    public WAPayOrderResult(int code, String message) {
        super(code, message);
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    /**
     * Needs a non-null object. The opt lookups never throw on a missing key. A missing string key
     * yields an empty string, not null, and a missing number key yields 0. For example,
     * {"orderId":"A1","virtualCoinAmount":60} gives orderId "A1" and virtualCoinAmount 60, with
     * productName "" and defaultAmountMicro 0. productId and productDesc keep whatever values they
     * held before.
     */
    public void setDataFromJSONObject(JSONObject jsonObject){
        setProductName(jsonObject.optString("productName"));
        setOrderId(jsonObject.optString("orderId"));
        setDefaultCurrency(jsonObject.optString("defaultCurrency"));
        // optLong also coerces numeric strings and doubles. So "1990000" becomes 1990000, and 1.5
        // is truncated to 1.
        setDefaultAmountMicro(jsonObject.optLong("defaultAmountMicro"));
        setVirtualCurrency(jsonObject.optString("virtualCurrency"));
        setVirtualCoinAmount(jsonObject.optLong("virtualCoinAmount"));
        setExtInfo(jsonObject.optString("extInfo"));
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    /**
     * productId, productDesc and extInfo are not printed. The code and message from the superclass
     * come first, and super.toString() is appended after the closing brace.
     */
    @Override
    public String toString() {
        return "WAUCOrderResult{" +
                "code=" + getCode()  +
                ", message='" + getMessage() + '\'' +
                ", productName='" + productName + '\'' +
                ", orderId='" + orderId + '\'' +
                ", defaultCurrency=" + defaultCurrency +
                ", defaultAmountMicro='" + defaultAmountMicro + '\'' +
                ", virtualCoinAmount='"+virtualCoinAmount+'\''+
                ", virtualCurrency='"+virtualCurrency+'\''+
                '}' + " "+super.toString();
    }
}
