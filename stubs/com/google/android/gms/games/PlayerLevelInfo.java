/*
 * Stand-in for Play Games Services v2's PlayerLevelInfo: the player's XP, current and next level (the
 * same level when at the top).
 */
package com.google.android.gms.games;

public final class PlayerLevelInfo {

    private final long currentXpTotal;
    private final long lastLevelUpTimestamp;
    private final PlayerLevel currentLevel;
    private final PlayerLevel nextLevel;

    public PlayerLevelInfo(long currentXpTotal, long lastLevelUpTimestamp, PlayerLevel currentLevel, PlayerLevel nextLevel) {
        this.currentXpTotal = currentXpTotal;
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
        this.currentLevel = currentLevel;
        this.nextLevel = nextLevel;
    }

    public long getCurrentXpTotal() {
        return currentXpTotal;
    }

    public long getLastLevelUpTimestamp() {
        return lastLevelUpTimestamp;
    }

    public PlayerLevel getCurrentLevel() {
        return currentLevel;
    }

    public PlayerLevel getNextLevel() {
        return nextLevel;
    }

    /**
     * This stub's PlayerLevel has no equals of its own, so only the same object counts as equal,
     * unlike the library's comparison by value.
     */
    public boolean isMaxLevel() {
        return currentLevel.equals(nextLevel);
    }
}
