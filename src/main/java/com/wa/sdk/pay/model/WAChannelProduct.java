/*
 * Describes one product as a payment channel prices it: the channel, its SKU, the currency code,
 * the price as display text, and the price as a number. It is Parcelable so it can travel in
 * Intents or Bundles. The protected Parcel constructor restores the five fields in the same order
 * writeToParcel emits them: channel, sku, priceCurrencyCode, price, priceAmount.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelProduct implements Parcelable{
    private String channel;
    private String sku;
    private String priceCurrencyCode;
    /**
     * Display form of the price, kept as text next to the numeric priceAmount below.
     */
    private String price;
    /**
     * Numeric counterpart of price. It is a boxed Double, while the parcel stores it through
     * writeDouble and readDouble.
     */
    private Double priceAmount;
    public WAChannelProduct() {

    }

    /**
     * This constructor is protected, so a subclass can call super(in) first and then read its own
     * extra fields after these five. Such a subclass must write those fields in the same order
     * after super.writeToParcel.
     */
    protected WAChannelProduct(Parcel in) {
        channel = in.readString();
        sku = in.readString();
        priceCurrencyCode = in.readString();
        price = in.readString();
        priceAmount = in.readDouble();
    }

    /**
     * The framework resolves this field by the name CREATOR. newArray only allocates the array and
     * leaves its slots null.
     */
    public static final Creator<WAChannelProduct> CREATOR = new Creator<WAChannelProduct>() {
        @Override
        public WAChannelProduct createFromParcel(Parcel in) {
            return new WAChannelProduct(in);
        }

        @Override
        public WAChannelProduct[] newArray(int size) {
            return new WAChannelProduct[size];
        }
    };

    public String getChannel() {
        return channel;
    }

    public String getPrice() {
        return price;
    }

    public Double getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmount(Double priceAmount) {
        this.priceAmount = priceAmount;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "WAChannelProduct{" +
                "channel='" + channel + '\'' +
                ", sku='" + sku + '\'' +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", price='" + price + '\'' +
                ", priceAmount=" + priceAmount +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor: four strings, then one double.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(sku);
        dest.writeString(priceCurrencyCode);
        dest.writeString(price);
        dest.writeDouble(priceAmount);
    }
}
