/*
 * Extends WAResult with four strings for an invite short link (character id, short URL, uid and
 * info) and implements Parcelable so instances can pass between Android components. CREATOR calls
 * the Parcel constructor, which must read the strings in exactly the order writeToParcel writes
 * them.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of generating a short url for `Invite`.
 */
public class WAShortUrlResult extends WAResult implements Parcelable {

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the given size.
     */
    public static final Creator<WAShortUrlResult> CREATOR = new Creator<WAShortUrlResult>() {

        @Override
        public WAShortUrlResult createFromParcel(Parcel source) {
            return new WAShortUrlResult(source);
        }

        @Override
        public WAShortUrlResult[] newArray(int size) {
            return new WAShortUrlResult[size];
        }
    };

    private String characterId;

    private String shortUrl;

    private String uid;

    private String info;


    public WAShortUrlResult() {
    }

    public WAShortUrlResult(int code, String message) {
        super(code, message);
    }

    /**
     * Reads characterId, shortUrl, uid and info in that sequence; a new field needs its read
     * inserted here at the same position as its write below.
     */
    protected WAShortUrlResult(Parcel in) {
        this.characterId = in.readString();
        this.shortUrl = in.readString();
        this.uid = in.readString();
        this.info = in.readString();
    }

    public WAShortUrlResult(String characterId, String shortUrl, String uid, String info) {
        this.characterId = characterId;
        this.shortUrl = shortUrl;
        this.uid = uid;
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getInfo() {
        return info;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Uses code, message and data directly as inherited superclass fields rather than through
        // getters, so it depends on those fields staying visible to this subclass.
        return "WAShortUrlResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", characterId='" + characterId + '\'' +
                ", shortUrl='" + shortUrl + '\'' +
                ", uid='" + uid + '\'' +
                ", info='" + info + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.characterId);
        dest.writeString(this.shortUrl);
        dest.writeString(this.uid);
        dest.writeString(this.info);
    }
}
