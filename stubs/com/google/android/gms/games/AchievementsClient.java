/*
 * Stand-in for Play Games Services v2's AchievementsClient. No network: the achievements this game
 * has in its Play Games configuration are the DEFINITIONS below, and each device player's progress
 * is kept in memory (per app and player). As in the real service: every call needs a signed-in
 * player (else SIGN_IN_REQUIRED); unlocking makes an achievement UNLOCKED (revealing it), incremental
 * ones reach UNLOCKED when their steps reach the total, setSteps only raises the steps, reveal turns a
 * HIDDEN one REVEALED, increment/setSteps on a standard one fail with ACHIEVEMENT_NOT_INCREMENTAL and
 * an unknown id with ACHIEVEMENT_UNKNOWN. Unlocked achievements give their XP to the player's level.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {

    /** GamesClientStatusCodes of the real library. */
    static final int ACHIEVEMENT_UNKNOWN = 3001;
    static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    /** id, name, description, type, initial state, total steps, XP. */
    static final Object[][] DEFINITIONS = {
            {"CgkIwormobile_first_win", "First Win", "Win your first battle.", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 1000L},
            {"CgkIwormobile_collector", "Collector", "Collect 10 worms.", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 10, 2000L},
            {"CgkIwormobile_secret_tunnel", "Secret Tunnel", "Find the hidden tunnel.", Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN, 0, 500L},
            {"CgkIwormobile_veteran", "Veteran", "Play 100 battles.", Achievement.TYPE_INCREMENTAL, Achievement.STATE_HIDDEN, 100, 5000L},
    };

    /** One player's progress on one achievement. */
    static final class Progress {
        final Object[] definition;
        int state;
        int steps;
        long updated;

        Progress(Object[] definition) {
            this.definition = definition;
            this.state = (Integer) definition[4];
        }

        boolean incremental() {
            return (Integer) definition[3] == Achievement.TYPE_INCREMENTAL;
        }

        int total() {
            return (Integer) definition[5];
        }

        void setSteps(int value) {
            int steps = Math.min(total(), value);
            if (state == Achievement.STATE_UNLOCKED || steps <= this.steps) return;
            this.steps = steps;
            if (steps >= total()) state = Achievement.STATE_UNLOCKED;
            updated = System.currentTimeMillis();
        }

        Achievement snapshot() {
            return new AchievementEntity((String) definition[0], (String) definition[1], (String) definition[2],
                    (Integer) definition[3], state, steps, total(), updated, (Long) definition[6]);
        }
    }

    /** "package:playerId" -> achievement id -> progress. */
    private static final Map<String, Map<String, Progress>> players = new ConcurrentHashMap<>();

    private final Activity activity;

    AchievementsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Intent> getAchievementsIntent() {
        return run(progress -> new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .setPackage("com.google.android.play.games")
                .putExtra("com.google.android.gms.games.GAME_PACKAGE_NAME", activity.getPackageName()));
    }

    /**
     * forceReload is ignored here, while the library uses it to skip its local cache and ask the
     * server.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return run(progress -> {
            List<Achievement> list = new ArrayList<>();
            for (Progress entry : progress.values()) list.add(entry.snapshot());
            return new AnnotatedData<>(new AchievementBuffer(list));
        });
    }

    /**
     * Only the Immediate variants exist in this stub, while the library also has unlock, reveal,
     * increment and setSteps calls that return nothing and send the change later.
     */
    public Task<Void> unlockImmediate(String id) {
        return change(id, false, entry -> {
            if (entry.state != Achievement.STATE_UNLOCKED) {
                entry.state = Achievement.STATE_UNLOCKED;
                if (entry.incremental()) entry.steps = entry.total();
                entry.updated = System.currentTimeMillis();
            }
            return null;
        });
    }

    public Task<Void> revealImmediate(String id) {
        return change(id, false, entry -> {
            if (entry.state == Achievement.STATE_HIDDEN) {
                entry.state = Achievement.STATE_REVEALED;
                entry.updated = System.currentTimeMillis();
            }
            return null;
        });
    }

    /** The answer says whether the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        if (numSteps <= 0) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        return change(id, true, entry -> {
            entry.setSteps(entry.steps + numSteps);
            return entry.state == Achievement.STATE_UNLOCKED;
        });
    }

    /** The answer says whether the achievement is unlocked now. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        if (numSteps <= 0) return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        return change(id, true, entry -> {
            entry.setSteps(numSteps);
            return entry.state == Achievement.STATE_UNLOCKED;
        });
    }

    private interface Work<T, A> {
        T apply(A argument) throws Exception;
    }

    private <T> Task<T> change(String id, boolean needsIncremental, Work<T, Progress> work) {
        return run(progress -> {
            Progress entry = progress.get(id);
            if (entry == null) throw new ApiException(new Status(ACHIEVEMENT_UNKNOWN));
            if (needsIncremental && !entry.incremental()) throw new ApiException(new Status(ACHIEVEMENT_NOT_INCREMENTAL));
            return work.apply(entry);
        });
    }

    /**
     * Every Task from this client is already complete when returned, since it is built with
     * Tasks.forResult or Tasks.forException, while the library's tasks finish later, after the
     * service answers.
     */
    private <T> Task<T> run(Work<T, Map<String, Progress>> work) {
        if (!PlayGames.getGamesSignInClient(activity).isAuthenticated().getResult().isAuthenticated()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        Map<String, Progress> progress = progressOf(activity);
        try {
            synchronized (progress) {
                return Tasks.forResult(work.apply(progress));
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** The device player's progress for this app, starting from the definitions. */
    static Map<String, Progress> progressOf(Context context) {
        String key = context.getPackageName() + ":" + GamesSignInClient.currentPlayerId(context.getApplicationContext());
        return players.computeIfAbsent(key, k -> {
            Map<String, Progress> progress = new LinkedHashMap<>();
            for (Object[] definition : DEFINITIONS) progress.put((String) definition[0], new Progress(definition));
            return progress;
        });
    }
}
