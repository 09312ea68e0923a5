/*
 * Holds one player level as a number and its XP bounds, filled in through setters.
 */
package com.wa.sdk.social.model;

/**
 * One level of a game service player: its number and the experience range it covers.
 */
public class WAPlayerLevel {

    private int levelNumber;
    /**
     * minXp and maxXp are not checked against each other, so a level with min above max is stored
     * as given.
     */
    private long minXp;
    private long maxXp;

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public long getMinXp() {
        return minXp;
    }

    public void setMinXp(long minXp) {
        this.minXp = minXp;
    }

    public long getMaxXp() {
        return maxXp;
    }

    public void setMaxXp(long maxXp) {
        this.maxXp = maxXp;
    }

    @Override
    public String toString() {
        return "WAPlayerLevel{levelNumber=" + levelNumber + ", minXp=" + minXp + ", maxXp=" + maxXp + "}";
    }
}
