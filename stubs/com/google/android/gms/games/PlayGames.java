/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms:play-services-games-v2), which
 * is not served here: the entry point that hands out the games clients. No network: the device's
 * Play Games account lives in GamesSignInClient, in memory. Other clients (players, achievements)
 * are added beside it as the code needs them.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(activity);
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(activity);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient(activity);
    }
}
