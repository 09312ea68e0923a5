package com.wa.sdk.social.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Facebook graph object attached to a game request.
 */
public class WAFBGraphObject implements Parcelable {

    public static final Creator<WAFBGraphObject> CREATOR = new Creator<WAFBGraphObject>() {
        @Override
        public WAFBGraphObject createFromParcel(Parcel source) {
            return new WAFBGraphObject(source);
        }

        @Override
        public WAFBGraphObject[] newArray(int size) {
            return new WAFBGraphObject[size];
        }
    };

    private String id;
    private String type;
    private String title;

    public WAFBGraphObject() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private WAFBGraphObject(Parcel source) {
        id = source.readString();
        type = source.readString();
        title = source.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
    }

    @Override
    public String toString() {
        return "WAFBGraphObject{id='" + id + "', type='" + type + "', title='" + title + "'}";
    }
}
