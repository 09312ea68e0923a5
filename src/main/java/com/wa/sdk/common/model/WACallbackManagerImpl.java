/*
 * Maps Android activity-result request codes to callbacks in two tiers, a per-instance map and a
 * process-wide static map. onActivityResult checks the instance map first, falls back to the
 * static one, and returns false when no callback claims the code. Request codes are built by
 * adding each RequestCodeOffset's offset to one shared base, which keeps them in a single
 * contiguous range.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import com.wa.sdk.common.utils.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * ActivityResult回传，返回=request_code_base+偏移量
 */
public final class WACallbackManagerImpl implements WAICallbackManager {

    /**
     * This is the base for every request code; for example, WebPay(10).toRequestCode() returns
     * 64306 + 10 = 64316.
     */
    private static int mCallbackRequestCodeOffset = 64306;
    /**
     * The static map is shared by all instances and accessed only through synchronized static
     * methods, so the class lock guards both registration and lookup.
     */
    private static Map<Integer, Callback> mStaticCallbacks = new HashMap<>();

    /**
     * The instance map is read and written without any locking.
     */
    private Map<Integer, Callback> callbacks = new HashMap<>();

    private static synchronized Callback getStaticCallback(
            Integer requestCode
    ) {
        return mStaticCallbacks.get(requestCode);
    }

    public static synchronized void registerStaticCallback(
            int requestCode,
            Callback callback
    ) {
        Validate.notNull(callback, "callback");

        // The first static registration for a code wins and later ones are silently ignored,
        // whereas registerCallback replaces an existing instance entry.
        if (mStaticCallbacks.containsKey(requestCode)) {
            return;
        }

        mStaticCallbacks.put(requestCode, callback);
    }

    private static boolean runStaticCallback(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        Callback callback = getStaticCallback(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    @Override
    public boolean onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        // An instance callback shadows a static one for the same code, and its return value is
        // final even when false; the static map is consulted only when no instance entry exists.
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            return callback.onActivityResult(resultCode, data);
        }

        return runStaticCallback(requestCode, resultCode, data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        Validate.notNull(callback, "callback");
        callbacks.put(requestCode, callback);
    }

    /**
     * The request code offsets for various types of callbacks.
     */
    public enum RequestCodeOffset {
        FacebookLogin(0),

        FacebookShare(1),

        PickImage(2),

        PickVideo(3),

        GoogleLogin(4),

        GoogleLoginPickAccount(5),

        GoogleLoginError(6),

        GoogleIabBilling(7),

        AccountManager(8),

        SwitchAccount(9),

        WebPay(10),

        ApplicationSettings(11),

        DisplayAchievement(12),

        SignInGameServicePickAccount(13),

        SignInGameServiceError(14),

        InstagramLogin(15),

        GoogleServiceError(16),

        CNUILogin(17),

        CNRealName(18),

        DisplayVideoAd(19),

        AptoideOneStepPay(20),

        CNAgreement(21),

        GameReview(22),

        AccountDeletion(23);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Offsets 0 to 23 produce request codes from 64306 to 64329.
         */
        public int toRequestCode() {
            return mCallbackRequestCodeOffset + offset;
        }
    }

    /**
     * Callback for activity results.
     */
    public interface Callback {
        boolean onActivityResult(
                int resultCode,
                Intent data
        );
    }
}
