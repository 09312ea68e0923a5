/*
 * Adapts the SDK's social interface to the games layer: every override except onActivityResult
 * forwards its arguments unchanged to the GamesManager singleton, fetched anew on each call, and
 * lets that manager deliver results through the caller's WACallback. No state is kept here, so
 * sign-in handling and call order rest with GamesManager.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.google.GamesManager;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

public class WAGGSocial extends WAISocial {
    /**
     * Returns false for every request code, so no activity result routed here is reported as
     * consumed by this class.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    @Override
    public void isGameSignedIn(Activity activity, WACallback<WAResult> callback) {
        GamesManager.getInstance().checkSignedIn(activity, callback);
    }

    /**
     * The signed-in player arrives later as a WAPlayer through the callback, via
     * GamesManager.signIn2.
     */
    @Override
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
        GamesManager.getInstance().signIn2(activity, callback);
    }

    /**
     * increaseAchievement passes steps to incrementAchievement, while setStepsAchievement below
     * passes them to setAchievementSteps; the two differ only in which manager method receives the
     * count.
     */
    @Override
    public void increaseAchievement(Activity activity, String achievementId, int steps, WACallback<WAUpdateAchievementResult> callback) {
        GamesManager.getInstance().incrementAchievement(activity, achievementId, steps, callback);
    }

    @Override
    public void setStepsAchievement(Activity activity, String achievementId, int steps, WACallback<WAUpdateAchievementResult> callback) {
        GamesManager.getInstance().setAchievementSteps(activity, achievementId, steps, callback);
    }

    @Override
    public void loadAchievements(Activity activity, boolean forceReload, WACallback<WALoadAchievementResult> callback) {
        GamesManager.getInstance().loadAchievements(activity, forceReload, callback);
    }

    /**
     * This overload has no callback and uses showAchievements, while the overload below uses
     * showAchievementsForResult so the caller hears the outcome as a WAResult.
     */
    @Override
    public void displayAchievement(Activity activity) {
        GamesManager.getInstance().showAchievements(activity);
    }

    @Override
    public void displayAchievement(Activity activity, WACallback<WAResult> callback) {
        GamesManager.getInstance().showAchievementsForResult(activity, callback);
    }

    @Override
    public void unlockAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        GamesManager.getInstance().unlockAchievement(activity, achievementId, callback);
    }

    @Override
    public void revealAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
        GamesManager.getInstance().revealAchievement(activity, achievementId, callback);
    }

    /**
     * Player info comes from loadCurrentPlayer and is delivered as the same WAPlayer type that
     * signInGame returns.
     */
    @Override
    public void getPlayerInfo(Activity activity, WACallback<WAPlayer> callback) {
        GamesManager.getInstance().loadCurrentPlayer(activity, callback);
    }
}
