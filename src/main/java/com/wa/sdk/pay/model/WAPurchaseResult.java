/*
 * Outcome of a purchase. It extends WAResult's code and message with the order and platform order
 * IDs, SKU, price in the product's currency and in a default currency, virtual currency bought,
 * platform, mWAProductId and extension info. As a Parcelable, it writes the superclass's code and
 * message first, then its own twelve fields. The protected Parcel constructor restores them in
 * that same order, setting code and message through setCode and setMessage. Any change to the
 * field list must be made identically in both places.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

public class WAPurchaseResult extends WAResult implements Parcelable{

    private String mOrderId;
    private String mPlatformOrderId;
    private String mSku;
    private String mPriceCurrencyCode;
    /**
     * Pairs with mPriceCurrencyCode, just as mDefaultAmountMicro pairs with mDefaultCurrency. Both
     * amounts are longs, so they survive parceling without truncation.
     */
    private long mPriceAmountMicros;
    private String mDefaultCurrency;
    private long mDefaultAmountMicro;
    private long mVirtualCoinAmount;
    private String mVirtualCurrency;
    private String mPlatform;
    private String mWAProductId;

    private String mExtInfo;// SDK返回的扩展信息

    public WAPurchaseResult() {
    }

    /**
     * Sets only the code and message. Every purchase field stays null or 0 until a setter runs.
     */
    public WAPurchaseResult(int code, String message) {
        super(code, message);
    }

    /**
     * The superclass's no-arg constructor runs first, then code and message come back through the
     * setters. After that come the twelve fields in write order. Three of them are read with
     * readLong: mPriceAmountMicros, mDefaultAmountMicro and mVirtualCoinAmount. Reading a long
     * where a string was written, or the reverse, misaligns every later field.
     */
    protected WAPurchaseResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());
        mOrderId = in.readString();
        mPlatformOrderId = in.readString();
        mSku = in.readString();
        mPriceCurrencyCode = in.readString();
        mPriceAmountMicros = in.readLong();
        mDefaultCurrency = in.readString();
        mDefaultAmountMicro = in.readLong();
        mVirtualCoinAmount = in.readLong();
        mVirtualCurrency = in.readString();
        mPlatform = in.readString();
        mWAProductId = in.readString();
        mExtInfo = in.readString();
    }

    /**
     * Android finds this object by its name, CREATOR, so the field has to stay public, static and
     * final. newArray only allocates the array and leaves its slots null.
     */
    public static final Creator<WAPurchaseResult> CREATOR = new Creator<WAPurchaseResult>() {
        @Override
        public WAPurchaseResult createFromParcel(Parcel in) {
            return new WAPurchaseResult(in);
        }

        @Override
        public WAPurchaseResult[] newArray(int size) {
            return new WAPurchaseResult[size];
        }
    };

    public long getDefaultAmountMicro() {
        return mDefaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return mDefaultCurrency;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public String getPlatformOrderId() {
        return mPlatformOrderId;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getSku() {
        return mSku;
    }

    public long getVirtualCoinAmount() {
        return mVirtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return mVirtualCurrency;
    }

    public String getWAProductId() {
        return mWAProductId;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        mDefaultAmountMicro = defaultAmountMicro;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        mDefaultCurrency = defaultCurrency;
    }

    public void setExtInfo(String extInfo) {
        mExtInfo = extInfo;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setPlatformOrderId(String platformOrderId) {
        mPlatformOrderId = platformOrderId;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        mPriceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        mPriceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        mVirtualCoinAmount = virtualCoinAmount;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        mVirtualCurrency = virtualCurrency;
    }

    public void setWAProductId(String WAProductId) {
        mWAProductId = WAProductId;
    }

    @Override
    public String toString() {
        // mPlatform, mWAProductId and mExtInfo are not printed. The code and message appear
        // through the appended super.toString().
        return "WAPurchaseResult{" +
                ", mOrderId='" + mOrderId + '\'' +
                ", mPlatformOrderId='" + mPlatformOrderId + '\'' +
                ", mSku='" + mSku + '\'' +
                ", mPriceCurrencyCode='" + mPriceCurrencyCode + '\'' +
                ", mPriceAmountMicros='" + mPriceAmountMicros + '\'' +
                ", mDefaultCurrency='" + mDefaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + mDefaultAmountMicro +
                ", mVirtualCoinAmount=" + mVirtualCoinAmount +
                ", mVirtualCurrency='" + mVirtualCurrency + '\'' +
                '}' + " " + super.toString();
    }

    /**
     * Nothing in the parcel is a file descriptor, so this stays 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout: an int for code, a string for message, then strings and longs in the same order the
     * Parcel constructor reads them. flags is not used because all values are plain strings and
     * numbers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(mOrderId);
        dest.writeString(mPlatformOrderId);
        dest.writeString(mSku);
        dest.writeString(mPriceCurrencyCode);
        dest.writeLong(mPriceAmountMicros);
        dest.writeString(mDefaultCurrency);
        dest.writeLong(mDefaultAmountMicro);
        dest.writeLong(mVirtualCoinAmount);
        dest.writeString(mVirtualCurrency);
        dest.writeString(mPlatform);
        dest.writeString(mWAProductId);
        dest.writeString(mExtInfo);
    }
}
