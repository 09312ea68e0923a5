/*
 * Stand-in for Play Games Services v2's achievement.AchievementBuffer: the achievements a load
 * returned, in definition order.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {

    private List<Achievement> achievements;

    /**
     * Copies a plain list, where Play Games' AchievementBuffer wraps a DataHolder.
     */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void release() {
        achievements = new ArrayList<>();
    }
}
