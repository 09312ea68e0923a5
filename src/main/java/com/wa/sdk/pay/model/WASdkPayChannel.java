/*
 * Describes one payment channel offered for a product. It holds the channel ID, name, pay method,
 * status, logo URL, the channel and waProductId product identifiers, a game currency amount and
 * extension info. It implements Serializable, and all of its fields are primitives or Strings, so
 * default Java serialization covers the whole object, for example when it is put in an Intent or
 * Bundle. It is a plain holder whose getters return their fields unchanged, except getExtInfo.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.StringUtil;

import java.io.Serializable;

public class WASdkPayChannel implements Serializable{
    private int channelId;
    private String channelProductId;
    private String channelName;
    private int payMethod;
    private int channelStatus;
    private String logoUrl;
    private String waProductId;
    /**
     * An int, whereas the payment result classes here use long for virtual coin amounts.
     */
    private int gameCurrencyAmount;
    private String extInfo;

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    /**
     * 扩展信息为空时返回空字符串
     */
    public String getExtInfo() {
        // Callers can use the result without a null check. setExtInfo still stores whatever it is
        // given, and toString prints the raw field.
        return StringUtil.isEmpty(extInfo) ? "" : extInfo;
    }

    public int getGameCurrencyAmount() {
        return gameCurrencyAmount;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public String getWaProductId() {
        return waProductId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setGameCurrencyAmount(int gameCurrencyAmount) {
        this.gameCurrencyAmount = gameCurrencyAmount;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
    }

    public void setWaProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    @Override
    public String toString() {
        // Prints the raw extInfo field, which shows null where getExtInfo would return an empty
        // string.
        return "WASdkPayChannel{" +
                "channelId=" + channelId +
                ", channelName='" + channelName + '\'' +
                ", payMethod=" + payMethod +
                ", channelStatus=" + channelStatus +
                ", logoUrl='" + logoUrl + '\'' +
                ", channelProductId='" + channelProductId + '\'' +
                ", waProductId='" + waProductId + '\'' +
                ", gameCurrencyAmount=" + gameCurrencyAmount +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }
}
