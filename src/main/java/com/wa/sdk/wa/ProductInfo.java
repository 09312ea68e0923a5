/*
 * Holds the details of one purchasable product: its id, name, description, in-game currency amount
 * and accepted pay channels, filled through setters.
 */
package com.wa.sdk.wa;

import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * Has a setter but no getter, so outside this class it shows up only in toString.
     */
    private long gameCurrencyAmount;
    /**
     * Starts empty and only grows through addPayChannel; getPayChannels returns this same list, so
     * changes made through it affect the product.
     */
    private List payChannels = new ArrayList();

    public ProductInfo() {
    }

    public String getProductDesc() {
        return this.productDesc;
    }

    public void setGameCurrencyAmount(long gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    public void addPayChannel(WASdkPayChannel payChannel) {
        this.payChannels.add(payChannel);
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public List getPayChannels() {
        return this.payChannels;
    }

    public String toString() {
        // Labels the object WASdkProduct and the channel list waSdkPayChannelList, so log output
        // uses those names rather than the class and field names.
        return "WASdkProduct{productId='" + this.productId + '\'' + ", productName='" + this.productName + '\'' + ", productDesc='" + this.productDesc + '\'' + ", gameCurrencyAmount=" + this.gameCurrencyAmount + ", waSdkPayChannelList=" + this.payChannels + '}';
    }

}
