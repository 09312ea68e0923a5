package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Facebook application a game request was sent from.
 */
public class WAFBApplication implements Parcelable {

    public static final Creator<WAFBApplication> CREATOR = new Creator<WAFBApplication>() {
        @Override
        public WAFBApplication createFromParcel(Parcel source) {
            return new WAFBApplication(source);
        }

        @Override
        public WAFBApplication[] newArray(int size) {
            return new WAFBApplication[size];
        }
    };

    private String id;
    private String name;

    public WAFBApplication() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private WAFBApplication(Parcel source) {
        id = source.readString();
        name = source.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public String toString() {
        return "WAFBApplication{id='" + id + "', name='" + name + "'}";
    }
}
