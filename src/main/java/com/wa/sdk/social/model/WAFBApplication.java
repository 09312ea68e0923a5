/*
 * Carries a Facebook application through a Parcel as an empty record: writeToParcel writes nothing
 * and CREATOR reads nothing, which keeps the two in step.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Facebook application a game request was sent from. Nothing in the project fills in or reads
 * its fields, so it parcels none: it only has to travel inside WAFBGameRequestData.
 */
public class WAFBApplication implements Parcelable {

    public static final Creator<WAFBApplication> CREATOR = new Creator<WAFBApplication>() {
        @Override
        public WAFBApplication createFromParcel(Parcel source) {
            // Reads nothing, to match writeToParcel. Any field added must be written and read in
            // the same order, or the enclosing parcel's later reads would be shifted.
            return new WAFBApplication();
        }

        @Override
        public WAFBApplication[] newArray(int size) {
            return new WAFBApplication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
