/*
 * Stand-in for Play Games Services v2's GamesSignInClient. The device has one Play Games player,
 * whose id is derived from the app's package and the device's Android id, so it stays the same
 * across starts. signIn() signs that player in (the device account is always there; nothing leaves
 * the machine); isAuthenticated() answers whether it is signed in; requestServerSideAccess() hands
 * out a fresh one-time server auth code for the signed-in player, and fails with SIGN_IN_REQUIRED
 * otherwise. Results arrive through real play-services-tasks Tasks.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.MessageDigest;
import java.util.UUID;

public class GamesSignInClient {

    /** Package name -> signed in, for the app's process. */
    private static final java.util.Set<String> signedIn = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    private final Context context;

    GamesSignInClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn.contains(context.getPackageName())));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn.add(context.getPackageName());
        return Tasks.forResult(new AuthenticationResult(true));
    }

    /**
     * forceRefreshToken is ignored here, while the library uses it to ask for a code whose
     * exchange also yields a refresh token.
     */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!signedIn.contains(context.getPackageName())) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
        return Tasks.forResult("4/" + currentPlayerId(context) + "." + UUID.randomUUID());
    }

    /** The id of the device's Play Games player for this app. */
    static String currentPlayerId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            StringBuilder hex = new StringBuilder();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + ":" + androidId).getBytes("UTF-8"));
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02d", (digest[i] & 0xff) % 100));
            }
            return "g" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
