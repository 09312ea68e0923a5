/*
 * Holds one order from the last-order query on top of WAResult's code and message; LastOrderQuery
 * fills the order fields only when the server reports code 200, so otherwise they stay null.
 */
package com.wa.sdk.google;

import com.wa.sdk.common.model.WAResult;

public class LastOrderResult extends WAResult {
    private String orderId;
    private String productName;
    private String defaultCurrency;
    /**
     * Boxed so both amounts stay null until set; after a successful query they are 0 when the
     * server omits them.
     */
    private Long defaultAmountMicro;
    private Long virtualCoinAmount;
    private String virtualCurrency;
    private String serverId;
    private String gameUserId;

    public Long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(Long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setVirtualCoinAmount(Long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public Long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    @Override
    public String toString() {
        // The text lists every order field but not the inherited code or message.
        return "WALastOrderResult{" +
                "orderId='" + orderId + '\'' +
                ", productName='" + productName + '\'' +
                ", defaultCurrency='" + defaultCurrency + '\'' +
                ", defaultAmountMicro=" + defaultAmountMicro +
                ", virtualCoinAmount=" + virtualCoinAmount +
                ", virtualCurrency='" + virtualCurrency + '\'' +
                ", serverId='" + serverId + '\'' +
                ", gameUserId='" + gameUserId + '\'' +
                '}';
    }

}
