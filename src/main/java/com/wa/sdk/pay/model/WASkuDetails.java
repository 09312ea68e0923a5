/*
 * Describes one store SKU (identifier, title, description and virtual coin amount) and can travel
 * between Android components as a Parcelable. writeToParcel flattens the four fields, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WASkuDetails implements Parcelable {

    public WASkuDetails() {
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them, three strings then a long;
     * reordering either side scrambles the values.
     */
    protected WASkuDetails(Parcel in) {
        mSku = in.readString();
        mTitle = in.readString();
        mDescription = in.readString();
        mVirtualCoinAmount = in.readLong();
    }

    /**
     * Android's Parcelable machinery looks up this static field to rebuild instances and to
     * allocate typed arrays.
     */
    public static final Creator<WASkuDetails> CREATOR = new Creator<WASkuDetails>() {
        @Override
        public WASkuDetails createFromParcel(Parcel in) {
            return new WASkuDetails(in);
        }

        @Override
        public WASkuDetails[] newArray(int size) {
            return new WASkuDetails[size];
        }
    };

    public String getDescription() {
        return mDescription;
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Exposes the mVirtualCoinAmount field, which setVirtualCoinAmount writes.
     */
    public long getVirtualCurrency() {
        return mVirtualCoinAmount;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setSku(String sku) {
        mSku = sku;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        mVirtualCoinAmount = virtualCoinAmount;
    }

    private String mSku;
    private String mTitle;
    private String mDescription;
    private long mVirtualCoinAmount;


    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSku);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeLong(mVirtualCoinAmount);
    }

    @Override
    public String toString() {
        return "WASkuDetails{" +
                "mSku='" + mSku + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mVirtualCoinAmount='" + mVirtualCoinAmount + '\'' +
                '}';
    }
}
