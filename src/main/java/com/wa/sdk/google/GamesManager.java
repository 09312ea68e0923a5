/*
 * Wraps the Google Play Games clients for sign-in, current-player loading and achievements, and
 * turns each asynchronous Task outcome into a call on a WACallback. Each public method gets a
 * client from PlayGames for the given activity, starts one request, and attaches a success
 * listener and a failure listener that route into the private handlers. Success handlers build SDK
 * model objects (WAPlayer, a WAAchievement list, WAUpdateAchievementResult) and pass them through
 * notifySuccess with code 200. Failure handlers funnel into onApiFailure, which maps Play status
 * codes and turns sign-in-required into -605. The manager keeps no per-request state, so the
 * callback and achievement id travel in the lambdas, and a null callback is allowed everywhere and
 * simply drops the outcome.
 */
package com.wa.sdk.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerLevel;
import com.google.android.gms.games.PlayerLevelInfo;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAPlayerLevel;
import com.wa.sdk.social.model.WAPlayerLevelInfo;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏服务manager类
 */
public final class GamesManager {
    /**
     * Request code passed to startActivityForResult when the achievements screen is shown, so the
     * host activity can recognise that result in onActivityResult; it comes from the shared
     * WACallbackManagerImpl offset table.
     */
    private static final int achievementRequestCode = WACallbackManagerImpl.RequestCodeOffset.DisplayAchievement.toRequestCode();
    private static GamesManager instance = null;

    private GamesManager() {
    }

    /**
     * Builds the single instance lazily; every call takes the class lock, so concurrent first
     * calls cannot create two managers.
     */
    public static GamesManager getInstance() {
        synchronized (GamesManager.class) {
            if (instance == null) {
                instance = new GamesManager();
            }
        }
        return instance;
    }

    /**
     * Copies a Play Games Player into a WAPlayer tagged with the "GOOGLE" platform; null in gives
     * null out. The display name fills both displayName and name, and title is always empty. Level
     * info is set only when the player reports it, with the current and next levels each copied
     * into a fresh WAPlayerLevel.
     */
    private WAPlayer convertPlayer(Player player) {
        if (player == null) {
            return null;
        }
        WAPlayer waPlayer = new WAPlayer("GOOGLE");
        waPlayer.setPlayerId(player.getPlayerId());
        waPlayer.setDisplayName(player.getDisplayName());
        waPlayer.setName(player.getDisplayName());
        waPlayer.setTitle("");//default empty
        PlayerLevelInfo charLevelInfo = player.getLevelInfo();
        if (charLevelInfo != null) {
            WAPlayerLevelInfo levelInfo = new WAPlayerLevelInfo();
            PlayerLevel currentLevel = charLevelInfo.getCurrentLevel();
            WAPlayerLevel WAcurrentLevel = new WAPlayerLevel();
            WAcurrentLevel.setLevelNumber(currentLevel.getLevelNumber());
            WAcurrentLevel.setMaxXp(currentLevel.getMaxXp());
            WAcurrentLevel.setMinXp(currentLevel.getMinXp());

            levelInfo.setCurrentLevel(WAcurrentLevel);
            levelInfo.setCurrentXpTotal(charLevelInfo.getCurrentXpTotal());
            levelInfo.setLastLevelUpTimestamp(charLevelInfo.getLastLevelUpTimestamp());

            PlayerLevel nextLevel = charLevelInfo.getNextLevel();
            WAPlayerLevel WAnextLevel = new WAPlayerLevel();
            WAnextLevel.setLevelNumber(nextLevel.getLevelNumber());
            WAnextLevel.setMaxXp(nextLevel.getMaxXp());
            WAnextLevel.setMinXp(nextLevel.getMinXp());

            levelInfo.setNextLevel(WAnextLevel);
            levelInfo.setMaxLevel(charLevelInfo.isMaxLevel());
            waPlayer.setLevelInfo(levelInfo);
        }
        waPlayer.setBannerImageLandScapeUri(player.getBannerImageLandscapeUri());
        waPlayer.setBannerImageLandScapeUrl(player.getBannerImageLandscapeUrl());
        waPlayer.setBannerImagePortraitUri(player.getBannerImagePortraitUri());
        waPlayer.setBannerImagePortraitUrl(player.getBannerImagePortraitUrl());
        waPlayer.setHiResImageUri(player.getHiResImageUri());
        waPlayer.setHiResImageUrl(player.getHiResImageUrl());
        waPlayer.setIconImageUri(player.getIconImageUri());
        waPlayer.setIconImageUrl(player.getIconImageUrl());
        waPlayer.setLastPlayedWithTimestamp(player.getLastPlayedWithTimestamp());
        waPlayer.setRetrievedTimestamp(player.getRetrievedTimestamp());
        waPlayer.setHasHiResImage(player.hasHiResImage());
        waPlayer.setHasIconImage(player.hasIconImage());
        return waPlayer;
    }

    /**
     * Converts every non-null achievement in the buffer and returns null, not an empty list, when
     * the buffer is null or has no entries. Type maps incremental to 1 and standard to 0, and only
     * incremental achievements get step counts; state maps unlocked to 0, revealed to 1 and hidden
     * to 2. A value matching no case leaves the WAAchievement default. Example: an incremental,
     * revealed achievement becomes type 1, state 1, with currentSteps and totalSteps copied.
     */
    private List convertAchievements(AchievementBuffer buffer){
        if (buffer == null || buffer.getCount() < 1) {
            return null;
        }
        List<WAAchievement> waAchievements = new ArrayList<>();
        for (Achievement achievement : buffer) {
            if (achievement == null) {
                continue;
            }
            WAAchievement waAchievement = new WAAchievement();
            waAchievement.setAchievementId(achievement.getAchievementId());
            waAchievement.setName(achievement.getName());
            int type = achievement.getType();
            switch (type) {
                case Achievement.TYPE_INCREMENTAL: {
                    waAchievement.setType(1);
                    waAchievement.setCurrentSteps(achievement.getCurrentSteps());
                    waAchievement.setFormattedCurrentSteps(achievement.getFormattedCurrentSteps());
                    waAchievement.setFormattedTotalSteps(achievement.getFormattedTotalSteps());
                    waAchievement.setTotalSteps(achievement.getTotalSteps());
                    break;
                }
                case Achievement.TYPE_STANDARD: {
                    waAchievement.setType(0);
                    break;
                }
            }
            int state = achievement.getState();
            switch (state) {
                case Achievement.STATE_HIDDEN: {
                    waAchievement.setState(2);
                    break;
                }
                case Achievement.STATE_REVEALED: {
                    waAchievement.setState(1);
                    break;
                }
                case Achievement.STATE_UNLOCKED: {
                    waAchievement.setState(0);
                    break;
                }
            }

            waAchievement.setDescription(achievement.getDescription());
            waAchievement.setLastUpdatedTimestamp(achievement.getLastUpdatedTimestamp());
            waAchievement.setRevealedImageUri(achievement.getRevealedImageUri());
            waAchievement.setUnlockedImageUri(achievement.getUnlockedImageUri());
            waAchievement.setXpValue(achievement.getXpValue());
            waAchievements.add(waAchievement);
        }
        return waAchievements;
    }

    /**
     * Opens the Play Games achievements screen; its outcome comes back only through the activity's
     * onActivityResult with achievementRequestCode, never through a WACallback.
     */
    private static void launchIntent(final Activity activity, Intent intent) {
        activity.startActivityForResult(intent, achievementRequestCode);
    }

    /**
     * Sign-in success is not reported on its own: an authenticated result chains into
     * loadCurrentPlayer, so the callback finally receives a WAPlayer, while an unauthenticated
     * result reports code 400.
     */
    private void onSignInResult(Activity activity, final WACallback gameCallback, final AuthenticationResult result) {
        if (result.isAuthenticated()) {
            loadCurrentPlayer(activity, gameCallback);
        } else {
            if (gameCallback != null) {
                gameCallback.onError(400, "signIn isAuthenticated false", null, null);
            }
        }
    }

    /**
     * Wraps the converted list in a WALoadAchievementResult with code 200 and passes on that
     * result's own message.
     */
    private void onAchievementsLoaded(WACallback gameCallback, AnnotatedData<AchievementBuffer> annotatedData) {
        WALoadAchievementResult result = new WALoadAchievementResult(200, "Load achievement success");
        AchievementBuffer buffer = annotatedData.get();
        result.addAll(convertAchievements(buffer));
        notifySuccess(gameCallback, result.getMessage(), result);
    }

    /**
     * Answers checkSignedIn with 200 and no data when authenticated, otherwise -605, the same code
     * onApiFailure uses for sign-in-required, so callers can treat both as a need to sign in.
     */
    private static void notifySignedIn(WACallback gameCallback, AuthenticationResult authenticationResult) {
        if (gameCallback != null) {
            if (authenticationResult.isAuthenticated()) {
                gameCallback.onSuccess(200, "success", null);
            } else {
                LogUtil.e(LogTags.tagPrefix, "isSignedIn: isAuthenticated return false, need sign");
                gameCallback.onError(-605, "isSignedIn: isAuthenticated return false, need sign", null, null);
            }
        }
    }

    /**
     * Passes a null message, so notifySuccess substitutes "success"; the data is the converted
     * WAPlayer, or null when Play returned no player.
     */
    private void onPlayerLoaded(WACallback callback, Player player) {
        WAPlayer WAPlayer = convertPlayer(player);
        notifySuccess(callback, null, WAPlayer);
    }

    /**
     * Shared failure path for every request except the authentication check. It defaults to code
     * 400 with the exception message; an ApiException instead yields its own status code and the
     * library's name for that code. Example: status 4 gives code -605 and message
     * "SIGN_IN_REQUIRED", while any other status passes through unchanged, so 7 stays 7. The
     * original exception is always passed on as the last argument.
     */
    private void onApiFailure(WACallback callback, Exception e) {
        int code = 400;
        String msg = e.getMessage();

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            code = apiException.getStatusCode();
            if (apiException.getStatusCode() == 4) {//播放游戏服务 API 登录错误 CommonStatusCodes.SIGN_IN_REQUIRED
                code = -605;
            }
            msg = CommonStatusCodes.getStatusCodeString(apiException.getStatusCode());
            LogUtil.e(LogTags.tagPrefix, "Game Service Failure, Status Code:" + apiException.getStatusCode() + ", Debug Message:" + msg);
        }
        if (callback != null) {
            callback.onError(code, msg, null, e);
        }
    }

    /**
     * Every success report goes through here with code 200; a null or empty message becomes
     * "success", and a null callback skips the report.
     */
    private void notifySuccess(WACallback callback, String msg, Object data) {
        if (callback != null) {
            if (TextUtils.isEmpty(msg)) {
                msg = "success";
            }
            callback.onSuccess(200, msg, data);
        }
    }

    /**
     * unlocked is the Boolean the increment task returned, stored on the result alongside the
     * achievement id.
     */
    private void onIncrementSuccess(String achievementId, WACallback gameCallback, Boolean unlocked) {
        WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Increase achievement success!");
        result.setAchievementId(achievementId);
        result.setUnlocked(unlocked);
        notifySuccess(gameCallback, result.getMessage(), result);
    }

    /**
     * The reveal task yields no value, so only the achievement id is reported and no unlocked flag
     * is set.
     */
    private void onRevealSuccess(String achievementId, WACallback gameCallback, Void aVoid) {
        WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "reveal achievement success!");
        result.setAchievementId(achievementId);
        notifySuccess(gameCallback, result.getMessage(), result);
    }

    private void onIntentFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    /**
     * Same shape as onIncrementSuccess, but the unlocked flag comes from the set-steps task.
     */
    private void onStepsSuccess(String achievementId, WACallback gameCallback, Boolean unlocked) {
        WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Set achievement step success!");
        result.setAchievementId(achievementId);
        result.setUnlocked(unlocked);
        notifySuccess(gameCallback, result.getMessage(), result);

    }

    private void onUnlockSuccess(String achievementId, WACallback gameCallback, Void aVoid) {
        WAUpdateAchievementResult result = new WAUpdateAchievementResult(200, "Unlock achievement success!");
        result.setAchievementId(achievementId);
        notifySuccess(gameCallback, result.getMessage(), result);
    }

    private void onPlayerFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    private void onIncrementFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    /**
     * Any failure of the authentication check is reported as -605 with the exception message,
     * without the status mapping that onApiFailure applies.
     */
    private static void onAuthCheckFailure(WACallback gameCallback, Exception e) {
        LogUtil.e(LogTags.tagPrefix, "isSignedIn: isAuthenticated failure -> " + e.getMessage());
        if (gameCallback != null) {
            gameCallback.onError(-605, e.getMessage(), null, e);
        }
    }

    private void onLoadFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    private void onRevealFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    private void onStepsFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    private void onSignInFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    private void onUnlockFailure(WACallback gameCallback, Exception e) {
        onApiFailure(gameCallback, e);
    }

    /**
     * 显示成就
     */
    public void showAchievements(Activity activity) {
        // No callback is given, so a failure to obtain the achievements intent is dropped.
        showAchievementsForResult(activity, null);
    }

    /**
     * 显示成就
     */
    public void showAchievementsForResult(Activity activity, WACallback gameCallback) {
        // The callback hears only about a failure to obtain the intent; a successful launch
        // reports nothing to it.
        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnSuccessListener(intent -> launchIntent(activity, intent))
                .addOnFailureListener(error -> onIntentFailure(gameCallback, error));
    }

    /**
     * 递增成就
     */
    public void incrementAchievement(Activity activity,
                                     final String achievementId,
                                     int numSteps,
                                     WACallback gameCallback) {
        // numSteps is added to the current progress; success reports the id and the task's
        // unlocked flag.
        PlayGames.getAchievementsClient(activity)
                .incrementImmediate(achievementId, numSteps)
                .addOnSuccessListener(unlocked -> onIncrementSuccess(achievementId, gameCallback, unlocked))
                .addOnFailureListener(error -> onIncrementFailure(gameCallback, error));
    }

    /**
     * 揭示成就
     */
    public void revealAchievement(Activity activity, final String achievementId, WACallback gameCallback) {
        PlayGames.getAchievementsClient(activity)
                .revealImmediate(achievementId)
                .addOnSuccessListener(unused -> onRevealSuccess(achievementId, gameCallback, unused))
                .addOnFailureListener(error -> onRevealFailure(gameCallback, error));
    }

    /**
     * 加载成就列表数据
     *
     * @param forceReload 指定是以强制方式从服务器 (true) 还是使用缓存数据 (false) 加载
     */
    public void loadAchievements(Activity activity, final boolean forceReload, WACallback gameCallback) {
        // forceReload true asks the server and false allows cached data; a successful load always
        // reports 200, even when no achievements exist.
        PlayGames.getAchievementsClient(activity)
                .load(forceReload)
                .addOnSuccessListener(annotatedData -> onAchievementsLoaded(gameCallback, annotatedData))
                .addOnFailureListener(error -> onLoadFailure(gameCallback, error));
    }

    /**
     * 加载当前玩家数据
     */
    public void loadCurrentPlayer(Activity activity, WACallback gameCallback) {
        PlayGames.getPlayersClient(activity)
                .getCurrentPlayer()
                .addOnSuccessListener(player -> onPlayerLoaded(gameCallback, player))
                .addOnFailureListener(error -> onPlayerFailure(gameCallback, error));
    }

    /**
     * 设置递增成就的步骤
     *
     * @param numSteps 所有 credit 增量的准确绝对总额
     */
    public void setAchievementSteps(Activity activity, final String achievementId, int numSteps, WACallback gameCallback) {
        // Unlike incrementAchievement, which adds numSteps, this sets the total; success reports
        // the id and the task's unlocked flag.
        PlayGames.getAchievementsClient(activity)
                .setStepsImmediate(achievementId, numSteps)
                .addOnSuccessListener(unlocked -> onStepsSuccess(achievementId, gameCallback, unlocked))
                .addOnFailureListener(error -> onStepsFailure(gameCallback, error));

    }

    /**
     * 解锁成就。
     */
    public void unlockAchievement(Activity activity, final String achievementId, WACallback gameCallback) {
        PlayGames.getAchievementsClient(activity)
                .unlockImmediate(achievementId)
                .addOnSuccessListener(unused -> onUnlockSuccess(achievementId, gameCallback, unused))
                .addOnFailureListener(error -> onUnlockFailure(gameCallback, error));
    }

    /**
     * Only reads the current authentication state and starts no sign-in; results go through
     * notifySignedIn or onAuthCheckFailure.
     */
    public void checkSignedIn(Activity activity, final WACallback gameCallback) {
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnSuccessListener(authenticationResult -> notifySignedIn(gameCallback, authenticationResult))
                .addOnFailureListener(error -> onAuthCheckFailure(gameCallback, error));
    }

    public void signIn2(Activity activity, final WACallback gameCallback) {
        // Requests sign-in explicitly; a task failure goes through onApiFailure, while a completed
        // attempt is judged in onSignInResult.
        PlayGames.getGamesSignInClient(activity)
                .signIn()
                .addOnSuccessListener(authenticationResult -> onSignInResult(activity, gameCallback, authenticationResult))
                .addOnFailureListener(error -> onSignInFailure(gameCallback, error));
    }
}
