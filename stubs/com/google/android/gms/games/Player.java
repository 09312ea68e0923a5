/*
 * Stand-in for Play Games Services v2's Player: the signed-in device player. Its level comes from the
 * XP of the achievements it unlocked (PlayersClient); the stand-in has no profile art, so the image
 * getters answer null and hasIconImage/hasHiResImage false.
 */
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {

    private final String playerId;
    private final String displayName;
    private final PlayerLevelInfo levelInfo;
    private final long retrievedTimestamp;

    Player(String playerId, String displayName, PlayerLevelInfo levelInfo, long retrievedTimestamp) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.levelInfo = levelInfo;
        this.retrievedTimestamp = retrievedTimestamp;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PlayerLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public Uri getBannerImageLandscapeUri() {
        return null;
    }

    public String getBannerImageLandscapeUrl() {
        return null;
    }

    public Uri getBannerImagePortraitUri() {
        return null;
    }

    public String getBannerImagePortraitUrl() {
        return null;
    }

    public Uri getHiResImageUri() {
        return null;
    }

    public String getHiResImageUrl() {
        return null;
    }

    public Uri getIconImageUri() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    /** Only known for other players the current one played with; -1 here. */
    public long getLastPlayedWithTimestamp() {
        return -1;
    }

    public long getRetrievedTimestamp() {
        return retrievedTimestamp;
    }

    public boolean hasHiResImage() {
        return false;
    }

    public boolean hasIconImage() {
        return false;
    }
}
