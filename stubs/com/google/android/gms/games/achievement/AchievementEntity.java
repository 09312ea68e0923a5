/*
 * Stand-in for Play Games Services v2's achievement.AchievementEntity: a frozen copy of one
 * achievement as a load returned it.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

import java.text.NumberFormat;

public final class AchievementEntity implements Achievement {

    private final String id, name, description;
    private final int type, state, currentSteps, totalSteps;
    private final long lastUpdatedTimestamp, xpValue;

    public AchievementEntity(String id, String name, String description, int type, int state, int currentSteps,
                             int totalSteps, long lastUpdatedTimestamp, long xpValue) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.xpValue = xpValue;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        if (type != TYPE_INCREMENTAL) throw new IllegalStateException("Achievement is not incremental");
        return currentSteps;
    }

    public int getTotalSteps() {
        if (type != TYPE_INCREMENTAL) throw new IllegalStateException("Achievement is not incremental");
        return totalSteps;
    }

    public String getFormattedCurrentSteps() {
        return NumberFormat.getIntegerInstance().format(getCurrentSteps());
    }

    public String getFormattedTotalSteps() {
        return NumberFormat.getIntegerInstance().format(getTotalSteps());
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public long getXpValue() {
        return xpValue;
    }

    /** The stand-in has no achievement art. */
    public Uri getRevealedImageUri() {
        return null;
    }

    /**
     * Always null in this stub; in Play Games Services this gives the URI of the achievement's
     * unlocked icon when it has one.
     */
    public Uri getUnlockedImageUri() {
        return null;
    }
}
