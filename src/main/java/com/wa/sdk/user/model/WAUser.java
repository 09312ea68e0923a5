/*
 * Describes one user from a social or account platform, with ids, name, avatar, phone, group and
 * invitation state, and implements Parcelable so it can pass between Android components. The
 * Parcel constructor, reached through CREATOR, and writeToParcel must keep the same field order.
 * Booleans travel as the ints 1 or 0, and lastInvitedTime travels as a long. The fields have
 * package access, so other classes in this package can set them directly without the setters.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GHW user information.
 */
public class WAUser implements Parcelable {

    public static final Creator<WAUser> CREATOR = new Creator<WAUser>() {

        @Override
        public WAUser createFromParcel(Parcel source) {
            return new WAUser(source);
        }

        @Override
        public WAUser[] newArray(int size) {
            return new WAUser[size];
        }
    };

    String id;
    String name;
    String picture;
    boolean isFriend;
    String platform;
    String phone;
    boolean isInvited;
    /**
     * Kept as a long, and written with writeLong and read with readLong, so the value survives the
     * parcel round trip without truncation.
     */
    long lastInvitedTime;
    boolean isPlayedThisGame;
    String group;

    String ghwUserId;

    public WAUser() {
    }

    /**
     * Reads in write order: id, name, picture, isFriend, phone, isInvited, lastInvitedTime,
     * isPlayedThisGame, group, platform, ghwUserId. Platform is read near the end even though it
     * is declared fifth, because the order follows writeToParcel rather than the field list.
     */
    private WAUser(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.picture = source.readString();
        // A boolean decodes as true only when the int is exactly 1; any other value, such as 2,
        // gives false.
        this.isFriend = source.readInt() == 1;
        this.phone = source.readString();
        this.isInvited = source.readInt() == 1;
        this.lastInvitedTime = source.readLong();
        this.isPlayedThisGame = source.readInt() == 1;
        this.group = source.readString();
        this.platform = source.readString();
        this.ghwUserId = source.readString();
    }

    /**
     * Sets only the platform; every other field keeps its default: null for strings, false for
     * flags and 0 for lastInvitedTime.
     */
    public WAUser(String platform) {
        this.platform = platform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGhwUserId() {
        return ghwUserId;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public long getLastInvitedTime() {
        return lastInvitedTime;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getPlatform() {
        return platform;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public boolean isPlayedThisGame() {
        return isPlayedThisGame;
    }

    /**
     *
     * @param friend Is this account your friend or not
     */
    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    /**
     *
     * @param ghwUserId The user id
     */
    public void setGhwUserId(String ghwUserId) {
        this.ghwUserId = ghwUserId;
    }

    /**
     *
     * @param group The category of this account
     */
    public void setGroup(String group) {
        this.group = group;
    }

    /**
     *
     * @param id UserId for the platform provided by SDK
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @param isInvited Has it been invited or not
     */
    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    /**
     *
     * @param lastInvitedTime Last time invited
     */
    public void setLastInvitedTime(long lastInvitedTime) {
        this.lastInvitedTime = lastInvitedTime;
    }

    /**
     *
     * @param name The user's name provided by SDK
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @param phone The user's phone number
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     *
     * @param picture Avatar url provided by SDK
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     *
     * @param platform The user's platform, e.g. `facebook`, `google`
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     *
     * @param playedThisGame Whether to play this game
     */
    public void setPlayedThisGame(boolean playedThisGame) {
        isPlayedThisGame = playedThisGame;
    }

    @Override
    public String toString() {
        // Prints only id, name, picture, platform and ghwUserId; phone, group and the friend and
        // invitation fields are left out of the text.
        return "WAUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", platform='" + platform + '\'' +
                ", ghwUserId='" + ghwUserId + '\'' +
                '}';
    }

    /**
     * Each boolean is written as 1 or 0 to match the == 1 check in the Parcel constructor.
     * Reordering these writes without reordering the reads shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.picture);
        dest.writeInt(this.isFriend ? 1 : 0);
        dest.writeString(this.phone);
        dest.writeInt(this.isInvited ? 1 : 0);
        dest.writeLong(this.lastInvitedTime);
        dest.writeInt(this.isPlayedThisGame ? 1 : 0);
        dest.writeString(this.group);
        dest.writeString(this.platform);
        dest.writeString(this.ghwUserId);
    }
}
