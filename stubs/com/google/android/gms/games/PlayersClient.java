/*
 * Stand-in for Play Games Services v2's PlayersClient: the signed-in player's id (fails with
 * SIGN_IN_REQUIRED while nobody is signed in), and the player itself, whose level comes from the XP of
 * the achievements it unlocked (AchievementsClient): LEVEL_XP per level, up to MAX_LEVEL.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final Activity activity;
    private final Context context;

    PlayersClient(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    public Task<String> getCurrentPlayerId() {
        boolean authenticated = PlayGames.getGamesSignInClient(activity).isAuthenticated().getResult().isAuthenticated();
        if (!authenticated) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(GamesSignInClient.currentPlayerId(context));
    }

    static final long LEVEL_XP = 1000;
    static final int MAX_LEVEL = 100;

    public Task<Player> getCurrentPlayer() {
        Task<String> id = getCurrentPlayerId();
        if (!id.isSuccessful()) {
            return Tasks.forException(id.getException());
        }
        String playerId = id.getResult();
        java.util.List<AchievementsClient.Progress> unlocked = new java.util.ArrayList<>();
        java.util.Map<String, AchievementsClient.Progress> progress = AchievementsClient.progressOf(context);
        synchronized (progress) {
            for (AchievementsClient.Progress entry : progress.values()) {
                if (entry.state == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED) unlocked.add(entry);
            }
        }
        unlocked.sort((a, b) -> Long.compare(a.updated, b.updated));
        long xp = 0;
        long lastLevelUp = 0;
        for (AchievementsClient.Progress entry : unlocked) {
            long before = level(xp);
            xp += (Long) entry.definition[6];
            if (level(xp) > before) lastLevelUp = entry.updated;
        }
        int number = level(xp);
        PlayerLevel current = new PlayerLevel(number, (number - 1) * LEVEL_XP, number * LEVEL_XP);
        PlayerLevel next = number == MAX_LEVEL ? current : new PlayerLevel(number + 1, number * LEVEL_XP, (number + 1) * LEVEL_XP);
        PlayerLevelInfo levelInfo = new PlayerLevelInfo(xp, lastLevelUp, current, next);
        // The name is built from the id's last four characters, so an id ending 4217 gives
        // Player4217, while the library gives the player's own chosen name.
        String displayName = "Player" + playerId.substring(playerId.length() - 4);
        return Tasks.forResult(new Player(playerId, displayName, levelInfo, System.currentTimeMillis()));
    }

    private static int level(long xp) {
        return (int) Math.min(MAX_LEVEL, xp / LEVEL_XP + 1);
    }
}
