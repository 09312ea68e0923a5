/*
 * Runs Google login through Play Games. login first checks whether the player is already
 * authenticated and falls back to an interactive signIn. requestIdentity then fetches the player
 * id and a server auth code, and onIdentity either returns them directly or hands them to the WA
 * user component. Failures after the first check go to onFailure, which turns a cancelled status
 * into onCancel. The singleton keeps the application context, the server client id read from the
 * manifest, and the player id that getGoogleAccountInfo reports until logout.
 */
package com.wa.sdk.google;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

/**
 * Google login through Play Games Services v2: signs the player in, asks for a server auth code
 * with the game's server client id (manifest meta-data com.wa.sdk.GOOGLE_CLIENT_ID), then either
 * hands the player id and code back (binding) or logs in to WA with platform GOOGLE.
 */
public final class GoogleLoginManager {

    private static GoogleLoginManager instance;

    /**
     * This holds the application context rather than the Activity, so the singleton keeps no
     * Activity alive. It stays null until init runs.
     */
    private Context appContext;
    /**
     * Starts as "" and stays "" when the manifest lacks the client id. It is then passed to
     * requestServerSideAccess as it is.
     */
    private String serverClientId = "";
    /** The Play Games player of the last successful login; cleared on logout. */
    private String playerId = "";

    private GoogleLoginManager() {
    }

    public static GoogleLoginManager getInstance() {
        synchronized (GoogleLoginManager.class) {
            if (instance == null) {
                instance = new GoogleLoginManager();
            }
            return instance;
        }
    }

    /**
     * A missing meta-data bundle or an empty value leaves serverClientId as "" rather than null.
     */
    public void init(Activity activity) {
        appContext = activity.getApplicationContext();
        Bundle metaData = WAUtil.getMataDatasFromManifest(appContext);
        String clientId = metaData == null ? null : metaData.getString("com.wa.sdk.GOOGLE_CLIENT_ID");
        serverClientId = StringUtil.isEmpty(clientId) ? "" : clientId;
    }

    /**
     * @param flag true: only the Google identity is wanted (binding); the result carries the
     *             player id and server auth code. false: the WA login follows.
     */
    public void login(final Activity activity, final boolean flag, final WACallback<WALoginResult> callback, final String extra) {
        // appContext doubles as the has-run flag, so a caller may skip init. The first login still
        // loads serverClientId before requestIdentity needs it.
        if (appContext == null) {
            init(activity);
        }
        // A player who is already authenticated on the device skips the sign-in UI. A
        // not-authenticated result and a failed check both go to signIn, so this check never
        // reports an error itself.
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnSuccessListener(result -> {
                    if (result.isAuthenticated()) {
                        requestIdentity(activity, flag, callback, extra);
                    } else {
                        signIn(activity, flag, callback, extra);
                    }
                })
                .addOnFailureListener(e -> signIn(activity, flag, callback, extra));
    }

    private void signIn(final Activity activity, final boolean flag, final WACallback<WALoginResult> callback, final String extra) {
        PlayGames.getGamesSignInClient(activity)
                .signIn()
                .addOnSuccessListener((AuthenticationResult result) -> {
                    if (result.isAuthenticated()) {
                        requestIdentity(activity, flag, callback, extra);
                    } else if (callback != null) {
                        LogUtil.w(LogTags.tagPrefix, "Google sign in: not authenticated");
                        callback.onCancel();
                    }
                })
                .addOnFailureListener(e -> onFailure(callback, e));
    }

    /**
     * Two chained Tasks: the player id comes first, then the auth code. A failure in either goes
     * to onFailure, and onIdentity runs only when both succeed. Passing false asks Play Games not
     * to force a new refresh token.
     */
    private void requestIdentity(final Activity activity, final boolean flag, final WACallback<WALoginResult> callback, final String extra) {
        PlayGames.getPlayersClient(activity)
                .getCurrentPlayerId()
                .addOnSuccessListener(id -> PlayGames.getGamesSignInClient(activity)
                        .requestServerSideAccess(serverClientId, false)
                        .addOnSuccessListener(authCode -> onIdentity(flag, id, authCode, callback, extra))
                        .addOnFailureListener(e -> onFailure(callback, e)))
                .addOnFailureListener(e -> onFailure(callback, e));
    }

    private void onIdentity(boolean flag, String id, String authCode, final WACallback<WALoginResult> callback, String extra) {
        LogUtil.d(LogTags.tagPrefix, "Google sign in success, player:" + id);
        // Binding path: no WA login happens. The player id is stored at once and returned as
        // platformUserId, with the auth code as platformToken.
        if (flag) {
            playerId = id;
            WALoginResult result = new WALoginResult();
            result.setCode(200);
            result.setMessage("success");
            result.setPlatform("GOOGLE");
            result.setPlatformUserId(id);
            result.setPlatformToken(authCode);
            if (callback != null) {
                callback.onSuccess(200, "success", result);
            }
            return;
        }
        // The WA user component is looked up at this point. A null result ends the login with
        // error -102.
        WAIUser waUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (waUser == null) {
            if (callback != null) {
                callback.onError(-102, "WA login is not supported", null, null);
            }
            return;
        }
        waUser.loginWA("GOOGLE", id, authCode, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                // playerId changes only after the WA login succeeds, so a cancelled or failed WA
                // login leaves the previous player in place.
                playerId = id;
                if (callback != null) {
                    callback.onSuccess(code, message, result);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                if (callback != null) {
                    callback.onError(code, message, result, throwable);
                }
            }
        }, extra);
    }

    /**
     * An exception that is not an ApiException reports code 400 with the exception message. An
     * ApiException reports its status code and that code's name, and a CANCELED status becomes
     * onCancel instead of onError.
     */
    private void onFailure(WACallback<WALoginResult> callback, Exception e) {
        int code = 400;
        String msg = e.getMessage();
        if (e instanceof ApiException) {
            code = ((ApiException) e).getStatusCode();
            msg = CommonStatusCodes.getStatusCodeString(code);
        }
        LogUtil.e(LogTags.tagPrefix, "Google sign in failure, code:" + code + ", message:" + msg);
        if (callback != null) {
            if (code == CommonStatusCodes.CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(code, msg, null, e);
            }
        }
    }

    /**
     * Play Games v2 keeps the player signed in on the device; logging out forgets the player here.
     */
    public void logout() {
        // After this, getGoogleAccountInfo reports -605 until the next successful login sets
        // playerId again.
        playerId = "";
    }

    public void getGoogleAccountInfo(WACallback<WAUser> callback) {
        // With a null callback the call does nothing.
        if (callback == null) {
            return;
        }
        // The info comes only from the stored id; Play Games is not asked.
        if (StringUtil.isEmpty(playerId)) {
            callback.onError(-605, "Google account not signed in", null, null);
            return;
        }
        WAUser user = new WAUser("GOOGLE");
        user.setId(playerId);
        callback.onSuccess(200, "success", user);
    }

    /**
     * Opens the game's store page for the player to review it.
     */
    public void openGoogleReview(Activity activity, WACallback<Boolean> callback) {
        // The market: scheme needs an app that handles it. Without one, startActivity throws
        // ActivityNotFoundException and the callback gets an error with false. Success means only
        // that the store page was opened.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            if (callback != null) {
                callback.onSuccess(200, "success", true);
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(400, "No store app to review with", false, e);
            }
        }
    }
}
