/*
 * Holds one payment channel's balance snapshot: two currency counts, the amounts saved in this
 * round, and the channel's raw response. It is a Parcelable, so it can be passed between Android
 * components. The private Parcel constructor reads the six fields in exactly the order
 * writeToParcel writes them (channel, balance, genBalance, saveAmount, firstSave, rawData). Those
 * two methods must change together. CREATOR is how the Parcel framework rebuilds single instances
 * and arrays.
 */
package com.wa.sdk.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WAChannelBalance implements Parcelable {

    private String channel;// 渠道名称
    /**
     * The counts start at 0, so a balance built with the no-arg constructor and never filled
     * reports zero for each of them.
     */
    private int balance = 0;// 价值货币数量
    private int genBalance = 0;// 一般货币数量
    private int saveAmount = 0;// 本次累计存入
    private int firstSave = 0;// 本次首次存入
    /**
     * Kept as an unparsed string, so callers can still read channel data that the typed fields do
     * not hold.
     */
    private String rawData;// 渠道返回的原始信息

    public WAChannelBalance(){}

    /**
     * Each read must mirror writeToParcel field for field. A field added in only one of the two
     * places shifts every later read and gives wrong values or a read failure.
     */
    private WAChannelBalance(Parcel in){
        channel = in.readString();
        balance = in.readInt();
        genBalance = in.readInt();
        saveAmount = in.readInt();
        firstSave = in.readInt();
        rawData = in.readString();
    }

    /**
     * Android finds this object by its name, CREATOR, when unparceling, so it has to stay public,
     * static and final.
     */
    public static final Creator<WAChannelBalance> CREATOR = new Creator<WAChannelBalance>() {
        @Override
        public WAChannelBalance createFromParcel(Parcel in) {
            return new WAChannelBalance(in);
        }

        @Override
        public WAChannelBalance[] newArray(int size) {
            return new WAChannelBalance[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getBalance() {
        return balance;
    }

    public String getChannel() {
        return channel;
    }

    public int getFirstSave() {
        return firstSave;
    }

    public int getGenBalance() {
        return genBalance;
    }

    public String getRawData() {
        return rawData;
    }

    public int getSaveAmount() {
        return saveAmount;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setFirstSave(int firstSave) {
        this.firstSave = firstSave;
    }

    public void setGenBalance(int genBalance) {
        this.genBalance = genBalance;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setSaveAmount(int saveAmount) {
        this.saveAmount = saveAmount;
    }

    @Override
    public String toString() {
        return "WAChannelBalance{" +
                "channel='" + channel + '\'' +
                ", balance=" + balance +
                ", genBalance=" + genBalance +
                ", saveAmount=" + saveAmount +
                ", firstSave=" + firstSave +
                ", rawData='" + rawData + '\'' +
                '}';
    }

    /**
     * The order here is the wire layout. writeString also carries null, so a null channel or
     * rawData comes back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeInt(balance);
        dest.writeInt(genBalance);
        dest.writeInt(saveAmount);
        dest.writeInt(firstSave);
        dest.writeString(rawData);
    }
}
