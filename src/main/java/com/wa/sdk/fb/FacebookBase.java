/*
 * Gives Facebook social components one precondition check that reports through the same callback
 * as the call itself, so a caller sees a missing login or permission as an ordinary error.
 */
package com.wa.sdk.fb;

import com.facebook.AccessToken;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.social.WAISocial;

import java.util.Collection;

/**
 * Base of the Facebook social components: checks that a Facebook user is logged in on this device
 * before a call that needs the user's token goes on.
 */
public abstract class FacebookBase extends WAISocial {

    /**
     * Succeeds when a Facebook user is logged in and the token holds the given permissions (null asks
     * for none); otherwise reports CODE_NOT_LOGIN or CODE_NO_PERMISSION.
     */
    protected void checkFacebookInitialization(Collection<String> permissions, WACallback<WAResult> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null current token means no Facebook user is logged in on this device.
        if (accessToken == null) {
            LogUtil.e(FacebookConstants.TAG, "Facebook user not login");
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "Facebook user not login", null, null);
            }
            return;
        }
        // containsAll on an empty collection is true, so null or empty permissions both pass;
        // asking for two permissions when only one was granted fails.
        if (permissions != null && !accessToken.getPermissions().containsAll(permissions)) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NO_PERMISSION, "Facebook permission denied: " + permissions, null, null);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, "success", null);
        }
    }
}
