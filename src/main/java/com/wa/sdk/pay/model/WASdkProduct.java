/*
 * Holds one purchasable product as plain mutable fields: its identifier, display name,
 * description, the amount of game currency it grants, and the payment channels offered for it.
 * Channels are collected either one at a time through addWaSdkPayChannel or by replacing the whole
 * list, and toString renders every field, list included, for logging.
 */
package com.wa.sdk.pay.model;

import java.util.ArrayList;
import java.util.List;

public class WASdkProduct {

    private String productId;
    private String productName;
    private String productDesc;

    private long gameCurrencyAmount;

    private List<WASdkPayChannel> waSdkPayChannelList;

    /**
     * Starts with an empty list so that addWaSdkPayChannel works without first calling the setter.
     */
    public WASdkProduct() {
        waSdkPayChannelList = new ArrayList<>();
    }

    public void addWaSdkPayChannel(WASdkPayChannel waSdkPayChannel) {
        waSdkPayChannelList.add(waSdkPayChannel);
    }

    public long getGameCurrencyAmount() {
        return gameCurrencyAmount;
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

    /**
     * Returns the live list, so edits made through it change this product.
     */
    public List<WASdkPayChannel> getWaSdkPayChannelList() {
        return waSdkPayChannelList;
    }

    public void setGameCurrencyAmount(long gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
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

    /**
     * Replaces the list outright; after passing null, later addWaSdkPayChannel calls throw
     * NullPointerException.
     */
    public void setWaSdkPayChannelList(List<WASdkPayChannel> waSdkPayChannelList) {
        this.waSdkPayChannelList = waSdkPayChannelList;
    }

    @Override
    public String toString() {
        return "WASdkProduct{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", gameCurrencyAmount=" + gameCurrencyAmount +
                ", waSdkPayChannelList=" + waSdkPayChannelList +
                '}';
    }
}
