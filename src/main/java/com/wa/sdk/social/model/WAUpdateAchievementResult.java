/*
 * Carries the outcome of an achievement change as a WAResult code and message, plus the
 * achievement id and whether the achievement became unlocked.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The result of changing an achievement (unlock, reveal, increase, set steps).
 */
public class WAUpdateAchievementResult extends WAResult {

    /**
     * Null until set; the constructors set only the code and message.
     */
    private String achievementId;

    /**
     * Whether the change unlocked the achievement; stays false for unlock and reveal results.
     */
    private boolean unlocked;

    public WAUpdateAchievementResult() {
    }

    public WAUpdateAchievementResult(int code, String message) {
        super(code, message);
    }

    public String getAchievementId() {
        return achievementId;
    }

    public void setAchievementId(String achievementId) {
        this.achievementId = achievementId;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        // Appends WAResult's own text after the two fields, e.g.
        // WAUpdateAchievementResult{achievementId='a1', unlocked=false, ...}.
        return "WAUpdateAchievementResult{achievementId='" + achievementId + "', unlocked=" + unlocked + ", " + super.toString() + "}";
    }
}
