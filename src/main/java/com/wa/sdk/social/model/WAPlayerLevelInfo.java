/*
 * Groups one player's level state: two WAPlayerLevel records, XP and time counters, and a
 * max-level flag, all set independently.
 */
package com.wa.sdk.social.model;

/**
 * The level state of a game service player.
 */
public class WAPlayerLevelInfo {

    private WAPlayerLevel currentLevel;
    /**
     * Not tied to maxLevel, since the setters enforce no rule: a max-level player may still carry
     * a nextLevel, or a null one.
     */
    private WAPlayerLevel nextLevel;
    /**
     * Total XP is not checked against the current level's range.
     */
    private long currentXpTotal;
    private long lastLevelUpTimestamp;
    private boolean maxLevel;

    public WAPlayerLevel getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(WAPlayerLevel currentLevel) {
        this.currentLevel = currentLevel;
    }

    public WAPlayerLevel getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(WAPlayerLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public long getCurrentXpTotal() {
        return currentXpTotal;
    }

    public void setCurrentXpTotal(long currentXpTotal) {
        this.currentXpTotal = currentXpTotal;
    }

    public long getLastLevelUpTimestamp() {
        return lastLevelUpTimestamp;
    }

    public void setLastLevelUpTimestamp(long lastLevelUpTimestamp) {
        this.lastLevelUpTimestamp = lastLevelUpTimestamp;
    }

    public boolean isMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(boolean maxLevel) {
        this.maxLevel = maxLevel;
    }

    @Override
    public String toString() {
        // Nests each level's own toString, so one call prints e.g.
        // currentLevel=WAPlayerLevel{levelNumber=3, minXp=100, maxXp=200}. A null level prints as
        // null.
        return "WAPlayerLevelInfo{currentLevel=" + currentLevel + ", nextLevel=" + nextLevel + ", currentXpTotal=" + currentXpTotal
                + ", lastLevelUpTimestamp=" + lastLevelUpTimestamp + ", maxLevel=" + maxLevel + "}";
    }
}
