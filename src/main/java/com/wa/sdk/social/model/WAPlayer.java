/*
 * Extends WAUser with one player's game service profile: identity, level state, images kept both
 * as Uri and as URL, and timestamps, all filled in through setters.
 */
package com.wa.sdk.social.model;

import android.net.Uri;

import com.wa.sdk.user.model.WAUser;

/**
 * A game service player: the platform user plus the game service profile (level, images).
 */
public class WAPlayer extends WAUser {

    /**
     * Kept apart from WAUser's own fields; setting one does not set the other.
     */
    private String playerId;
    private String displayName;
    private String title;
    private WAPlayerLevelInfo levelInfo;
    /**
     * Each image is held twice, as a Uri and as a URL string. The setters are independent, so one
     * may be set while the other stays null.
     */
    private Uri bannerImageLandScapeUri;
    private String bannerImageLandScapeUrl;
    private Uri bannerImagePortraitUri;
    private String bannerImagePortraitUrl;
    private Uri hiResImageUri;
    private String hiResImageUrl;
    private Uri iconImageUri;
    private String iconImageUrl;
    /**
     * Both timestamps stay 0 when never set.
     */
    private long lastPlayedWithTimestamp;
    private long retrievedTimestamp;
    /**
     * Default false. Nothing ties these flags to whether the matching image fields are set.
     */
    private boolean hasHiResImage;
    private boolean hasIconImage;

    /**
     * The no-argument form leaves the platform to WAUser's no-argument constructor.
     */
    public WAPlayer() {
    }

    /**
     * Passes the platform to WAUser, as GoogleLoginManager does with "GOOGLE" when it builds a
     * WAUser.
     */
    public WAPlayer(String platform) {
        super(platform);
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public WAPlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public void setLevelInfo(WAPlayerLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void setBannerImageLandScapeUri(Uri bannerImageLandScapeUri) {
        this.bannerImageLandScapeUri = bannerImageLandScapeUri;
    }

    public void setBannerImageLandScapeUrl(String bannerImageLandScapeUrl) {
        this.bannerImageLandScapeUrl = bannerImageLandScapeUrl;
    }

    public void setBannerImagePortraitUri(Uri bannerImagePortraitUri) {
        this.bannerImagePortraitUri = bannerImagePortraitUri;
    }

    public void setBannerImagePortraitUrl(String bannerImagePortraitUrl) {
        this.bannerImagePortraitUrl = bannerImagePortraitUrl;
    }

    public void setHiResImageUri(Uri hiResImageUri) {
        this.hiResImageUri = hiResImageUri;
    }

    public void setHiResImageUrl(String hiResImageUrl) {
        this.hiResImageUrl = hiResImageUrl;
    }

    public void setIconImageUri(Uri iconImageUri) {
        this.iconImageUri = iconImageUri;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public void setLastPlayedWithTimestamp(long lastPlayedWithTimestamp) {
        this.lastPlayedWithTimestamp = lastPlayedWithTimestamp;
    }

    public void setRetrievedTimestamp(long retrievedTimestamp) {
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public void setHasHiResImage(boolean hasHiResImage) {
        this.hasHiResImage = hasHiResImage;
    }

    public void setHasIconImage(boolean hasIconImage) {
        this.hasIconImage = hasIconImage;
    }

    @Override
    public String toString() {
        // Prints only playerId, displayName and levelInfo, then WAUser's own text. levelInfo
        // prints through its own toString, or as null when unset, e.g. WAPlayer{playerId='p1',
        // displayName='x', levelInfo=null, ...}.
        return "WAPlayer{playerId='" + playerId + "', displayName='" + displayName + "', levelInfo=" + levelInfo + ", " + super.toString() + "}";
    }
}
