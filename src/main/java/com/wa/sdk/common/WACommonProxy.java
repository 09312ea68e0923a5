/*
 * Resolves the common component through WAComponentFactory on every call and forwards to it, so
 * each method tolerates its absence: logging is silently dropped, permission checks warn through
 * android.util.Log and never invoke the callback, and onRequestPermissionsResult reports false.
 * onActivityResult instead fans out over several component kinds and stops at the first one that
 * consumes the result.
 */
package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.user.WAIUser;

/**
 * Static entry point for the common functions: log viewer, activity results and runtime
 * permissions. Calls go to the WINGA common component (module "CMN"); without one they do
 * nothing. Nothing here logs through LogUtil, because LogUtil forwards its lines to log().
 */
public final class WACommonProxy {

    /**
     * Looks up platform "WINGA", module "CMN"; whatever is registered there must extend WAICommon,
     * or the cast throws ClassCastException.
     */
    private static WAICommon getCommon() {
        return (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
    }

    public static void log(String tag, String msg) {
        WAICommon common = getCommon();
        if (common != null) {
            common.log(tag, msg);
        }
    }

    /**
     * The platform, event name, time and content are forwarded unchanged; nothing is checked here.
     */
    public static void logEvent(String platform, String event, long time, String content) {
        WAICommon common = getCommon();
        if (common != null) {
            common.logEvent(platform, event, time, content);
        }
    }

    /**
     * Offers the result first to the callbacks registered with WACallbackManager, then to every
     * user, pay and social component.
     *
     * @return true when one of them consumed it
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Callbacks registered by request code come first; when one consumes the result, no
        // component sees it.
        if (WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        WASdkProperties properties = WASdkProperties.getInstance();
        // Each registered component is created from its platform and module name; a null from the
        // factory is skipped, and a true return ends the search, so later modules never see the
        // result.
        for (WAComponent c : properties.getComponentsByModule("USR").values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (user != null && user.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        for (WAComponent c : properties.getComponentsByModule("PAY").values()) {
            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (pay != null && pay.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        for (WAComponent c : properties.getComponentsByModule("SOC").values()) {
            WAISocial social = (WAISocial) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (social != null && social.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For activities of the SDK itself (web pages, dialogs) that started platform screens.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity is not used; routing depends only on the request code, result code and
        // data.
        return onActivityResult(requestCode, resultCode, data);
    }

    public static void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, WAPermissionCallback callback) {
        WAICommon common = getCommon();
        // Without a component the callback never fires, so a caller must not wait on an answer
        // here.
        if (common == null) {
            Log.w("WA_INTERFACE_4.3.0", "checkSelfPermission not supported: load common api failed");
            return;
        }
        common.checkSelfPermission(activity, permission, callback);
    }

    public static void checkSelfPermission(@NonNull Activity activity, @NonNull String permission, boolean withRationale, String rationaleTitle, String rationaleMessage, WAPermissionCallback callback) {
        WAICommon common = getCommon();
        if (common == null) {
            Log.w("WA_INTERFACE_4.3.0", "checkSelfPermission not supported: load common api failed");
            return;
        }
        common.checkSelfPermission(activity, permission, withRationale, rationaleTitle, rationaleMessage, callback);
    }

    /**
     * To be called from the activity's onRequestPermissionsResult so that the callbacks given to
     * checkSelfPermission hear the answer.
     *
     * @return true when the request was one of the SDK's
     */
    public static boolean onRequestPermissionsResult(@NonNull Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        WAICommon common = getCommon();
        // With no component this short-circuits to false, meaning the request is treated as not
        // the SDK's and the activity handles it itself.
        return common != null && common.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
