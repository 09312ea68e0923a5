/*
 * Passes a group's place through a Parcel as an empty record, with a matching empty write and
 * read.
 */
package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place (city, country or location) of a group. Nothing in the project fills in or reads its
 * fields, so it parcels none: it only has to travel inside WAGroup.
 */
public class WAPlace implements Parcelable {

    public static final Creator<WAPlace> CREATOR = new Creator<WAPlace>() {
        @Override
        public WAPlace createFromParcel(Parcel source) {
            // Returns a new instance without reading anything. Keep this and writeToParcel
            // symmetric, since whatever the enclosing parcel reads next starts where this read
            // stops.
            return new WAPlace();
        }

        @Override
        public WAPlace[] newArray(int size) {
            return new WAPlace[size];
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
