/*
 * Holds a list of achievements with a WAResult status; addAll appends in the collection's order
 * and getAchievement reads one by position.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The result of loading an achievement list.
 */
public class WALoadAchievementResult extends WAResult {

    private List<WAAchievement> achievements = new ArrayList<>();

    public WALoadAchievementResult() {
    }

    public WALoadAchievementResult(int code, String message) {
        super(code, message);
    }

    public void addAll(Collection<WAAchievement> achievements) {
        if (achievements == null || achievements.isEmpty()) {
            return;
        }

        this.achievements.addAll(achievements);
    }

    /**
     * Indexes at or past the end give null, e.g. with 3 achievements index 3 returns null;
     * negative indexes go to List.get unchecked.
     */
    public WAAchievement getAchievement(int index) {
        if (index >= achievements.size()) {
            return null;
        }
        return achievements.get(index);
    }

    public List<WAAchievement> getAchievements() {
        return achievements;
    }

}
