package com.wa.sdk.social.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents achievement data.
 */
public class WAAchievement implements Parcelable {

    /**
     * The unique id of the achievement.
     */
    private String achievementId;
    /**
     * The name of the achievement.
     */
    private String name;
    /**
     * The description of the achievement.
     */
    private String description;
    /**
     * The path of unlocked achievement image, if it exists.
     */
    private Uri unlockedImageUri;
    /**
     * The path of revealed achievement image, if it exists.
     */
    private Uri revealedImageUri;

    /**
     * The type of the achievement.
     */
    private int type;
    /**
     * The xp value of the achievement.
     */
    private long xpValue;
    /**
     * The state of the achievement.
     */
    private int state;
    /**
     * When achievement is Incremental, means the total steps of achievement.
     */
    private int totalSteps;
    /**
     * When achievement is Incremental, means the current steps of achievement.
     */
    private int currentSteps;
    /**
     * The formatted current steps of achievement.
     */
    private String formattedCurrentSteps;
    /**
     * The formatted total steps of achievement.
     */
    private String formattedTotalSteps;
    /**
     * The last update timestamp of the achievement.
     */
    private long lastUpdatedTimestamp;
    /**
     * The player who is related to the achievement.
     */
    private WAPlayer player;

    /**
     * The state of the achievement, indicates that the achievement is unlocked.
     */
    public static final int STATE_UNLOCKED = 0;
    /**
     * The state of the achievement, indicates that the achievement is revealed.
     */
    public static final int STATE_REVEALED = 1;
    /**
     * The state of the achievement, indicates that the achievement is hidden.
     */
    public static final int STATE_HIDDEN = 2;
    /**
     * The type of the achievement, indicates that the achievement has one step.
     */
    public static final int TYPE_STANDARD = 0;
    /**
     * The type of the achievement, indicates that the achievement has many steps.
     */
    public static final int TYPE_INCREMENTAL = 1;

    /**
     * No-argument constructor for callers that fill every field through the setters; each field
     * keeps its Java default until set.
     */
    public WAAchievement() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not declaration order.
     * Any field added, removed or moved must change both methods in the same way, or every later
     * read gets the wrong bytes.
     */
    private WAAchievement(Parcel parcel) {
        achievementId = parcel.readString();
        name = parcel.readString();
        type = parcel.readInt();
        state = parcel.readInt();
        currentSteps = parcel.readInt();
        description = parcel.readString();
        formattedCurrentSteps = parcel.readString();
        formattedTotalSteps = parcel.readString();
        lastUpdatedTimestamp = parcel.readLong();
        // The class loader of the field's own type is passed so the nested Parcelable can be
        // rebuilt when the parcel crosses a process boundary.
        player = parcel.readParcelable(WAPlayer.class.getClassLoader());
        revealedImageUri = parcel.readParcelable(Uri.class.getClassLoader());
        // totalSteps comes after the two nested objects here, matching its position in
        // writeToParcel, not its place next to currentSteps.
        totalSteps = parcel.readInt();
        unlockedImageUri = parcel.readParcelable(Uri.class.getClassLoader());
        xpValue = parcel.readLong();
    }

    /**
     * Get the unique id of the achievement.
     *
     * @return the unique id of the achievement.
     */
    public String getAchievementId() {
        return achievementId;
    }

    /**
     * Get the achievement current steps if it's  incremental achievement.
     *
     * @return the achievement current steps.
     */
    public int getCurrentSteps() {
        return currentSteps;
    }

    /**
     * Get achievement description.
     *
     * @return the achievement description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the formatted string representation of the achievement's current steps.
     *
     * @return the formatted string representation of the achievement's current steps.
     */
    public String getFormattedCurrentSteps() {
        return formattedCurrentSteps;
    }

    /**
     * Get the formatted string representation of the achievement's total steps.
     *
     * @return the formatted string representation of the achievement's total steps.
     */
    public String getFormattedTotalSteps() {
        return formattedTotalSteps;
    }

    /**
     * Get the achievement last updated timestamp.
     *
     * @return the achievement last updated timestamp.
     */
    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /**
     * Get the achievement name.
     *
     * @return the achievement name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get player object who share the achievement.
     *
     * @return player object who share the achievement.
     */
    public WAPlayer getPlayer() {
        return player;
    }

    /**
     * Get the achievement revealed image uri.
     *
     * @return the achievement revealed image uri.
     */
    public Uri getRevealedImageUri() {
        return revealedImageUri;
    }

    /**
     * Get the achievement state.
     *
     * @return the achievement state.
     */
    public int getState() {
        return state;
    }

    /**
     * Get the achievement total steps if it's  incremental achievement.
     *
     * @return the achievement total steps.
     */
    public int getTotalSteps() {
        return totalSteps;
    }

    /**
     * Get the achievement type.
     *
     * @return the achievement type.
     */
    public int getType() {
        return type;
    }

    /**
     * Get the achievement unlocked image uri.
     *
     * @return the achievement unlocked image uri.
     */
    public Uri getUnlockedImageUri() {
        return unlockedImageUri;
    }

    /**
     * Get the xp associated with this achievement.
     *
     * @return the xp associated with this achievement.
     */
    public long getXpValue() {
        return xpValue;
    }

    /**
     * Set the unique id of the achievement.
     *
     * @param id the unique id of the achievement.
     */
    public void setAchievementId(String id) {
        achievementId = id;
    }

    /**
     * Set the achievement current steps if it's  incremental achievement.
     *
     * @param currentSteps the achievement current steps.
     */
    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    /**
     * Set the achievement description.
     *
     * @param description the achievement description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Set the formatted string representation of the achievement's current steps.
     *
     * @param formattedCurrentSteps the formatted string representation of the achievement's current steps.
     */
    public void setFormattedCurrentSteps(String formattedCurrentSteps) {
        this.formattedCurrentSteps = formattedCurrentSteps;
    }

    /**
     * Set the formatted string representation of the achievement's total steps.
     *
     * @param formattedTotalSteps the formatted string representation of the achievement's total steps.
     */
    public void setFormattedTotalSteps(String formattedTotalSteps) {
        this.formattedTotalSteps = formattedTotalSteps;
    }

    /**
     * Set the achievement last updated timestamp.
     *
     * @param timestamp the achievement last updated timestamp.
     */
    public void setLastUpdatedTimestamp(long timestamp) {
        this.lastUpdatedTimestamp = timestamp;
    }

    /**
     * Set the achievement name.
     *
     * @param name the achievement name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set player object who share the achievement.
     *
     * @param player player object who share the achievement.
     */
    public void setPlayer(WAPlayer player) {
        this.player = player;
    }

    /**
     * Set the achievement revealed image uri.
     *
     * @param uri the achievement revealed image uri.
     */
    public void setRevealedImageUri(Uri uri) {
        this.revealedImageUri = uri;
    }

    /**
     * Set the achievement state.
     *
     * @param state the achievement state.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Sets the achievement total steps if it's  incremental achievement.
     *
     * @param totalSteps the achievement total steps.
     */
    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    /**
     * Set the achievement type.
     *
     * @param type the achievement type.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Set the achievement unlocked image uri.
     *
     * @param uri the achievement unlocked image uri.
     */
    public void setUnlockedImageUri(Uri uri) {
        this.unlockedImageUri = uri;
    }

    /**
     * Set the xp associated with this achievement.
     *
     * @param xpValue the xp associated with this achievement.
     */
    public void setXpValue(long xpValue) {
        this.xpValue = xpValue;
    }

    /**
     * Includes the player's own toString, so the output grows with the nested player data.
     */
    @Override
    public String toString() {
        return "WAAchievement{" +
                "achievementId='" + achievementId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", state=" + state +
                ", currentSteps=" + currentSteps +
                ", description='" + description + '\'' +
                ", formattedCurrentSteps='" + formattedCurrentSteps + '\'' +
                ", formattedTotalSteps='" + formattedTotalSteps + '\'' +
                ", lastUpdatedTimestamp=" + lastUpdatedTimestamp +
                ", player=" + player +
                ", revealedImageUri=" + revealedImageUri +
                ", totalSteps=" + totalSteps +
                ", unlockedImageUri=" + unlockedImageUri +
                ", xpValue=" + xpValue +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * The write order here defines the parcel layout that the private Parcel constructor reads
     * back. Keep both sequences identical, including the nested Parcelables placed among the
     * primitives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(achievementId);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeInt(currentSteps);
        dest.writeString(description);
        dest.writeString(formattedCurrentSteps);
        dest.writeString(formattedTotalSteps);
        dest.writeLong(lastUpdatedTimestamp);
        // Null player or image Uris can be written here, and the matching reads return null for
        // them.
        dest.writeParcelable(player, flags);
        dest.writeParcelable(revealedImageUri, flags);
        dest.writeInt(totalSteps);
        dest.writeParcelable(unlockedImageUri, flags);
        dest.writeLong(xpValue);
    }

    /**
     * Android needs this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<WAAchievement> CREATOR = new Creator<WAAchievement>() {
        @Override
        public WAAchievement createFromParcel(Parcel source) {
            return new WAAchievement(source);
        }

        @Override
        public WAAchievement[] newArray(int size) {
            return new WAAchievement[size];
        }
    };
}
