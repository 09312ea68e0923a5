/*
 * Stand-in for Play Games Services v2's achievement.Achievement: one achievement as the signed-in
 * player sees it (definition plus the player's state), with the real type and state constants.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;

    String getAchievementId();

    String getName();

    String getDescription();

    int getType();

    int getState();

    /** Only for incremental achievements. */
    int getCurrentSteps();

    int getTotalSteps();

    String getFormattedCurrentSteps();

    String getFormattedTotalSteps();

    long getLastUpdatedTimestamp();

    long getXpValue();

    Uri getRevealedImageUri();

    Uri getUnlockedImageUri();
}
