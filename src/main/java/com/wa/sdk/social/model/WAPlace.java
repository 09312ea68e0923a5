package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place (city, country or location) of a group.
 */
public class WAPlace implements Parcelable {

    public static final Creator<WAPlace> CREATOR = new Creator<WAPlace>() {
        @Override
        public WAPlace createFromParcel(Parcel source) {
            return new WAPlace(source);
        }

        @Override
        public WAPlace[] newArray(int size) {
            return new WAPlace[size];
        }
    };

    private String id;
    private String name;

    public WAPlace() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private WAPlace(Parcel source) {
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
        return "WAPlace{id='" + id + "', name='" + name + "'}";
    }
}
