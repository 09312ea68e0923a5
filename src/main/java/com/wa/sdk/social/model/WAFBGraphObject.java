/*
 * Lets a Facebook graph object travel in a Parcel with no contents: nothing is written and nothing
 * is read.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook graph object attached to a game request. Nothing in the project fills in or reads its
 * fields, so it parcels none: it only has to travel inside WAFBGameRequestData.
 */
public class WAFBGraphObject implements Parcelable {

    public static final Creator<WAFBGraphObject> CREATOR = new Creator<WAFBGraphObject>() {
        @Override
        public WAFBGraphObject createFromParcel(Parcel source) {
            // Must read exactly what writeToParcel writes, in the same order. Both are empty now,
            // so a field added to one must be added to the other.
            return new WAFBGraphObject();
        }

        @Override
        public WAFBGraphObject[] newArray(int size) {
            return new WAFBGraphObject[size];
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
