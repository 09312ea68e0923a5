/*
 * Declares the callbacks a platform's login tracker implements, one for each step of the login
 * flow, from showing the login window to the result of a third-party or own-account login;
 * WAITrack.getLoginTrackInstance hands out an instance, or null.
 */
package com.wa.sdk.track;

import android.content.Context;

/**
 * Hooks of the login flow, each reported as one tracking event.
 */
public abstract class WAILoginTrack {

    public abstract void ghwShowLoginWindowSuccess(Context context);

    public abstract void ghwInitiatedLoginWay(Context context);

    /**
     * Takes the count of login ways as a String, while ghwCallLoginUI and ghwShowLoginWindow take
     * it as an int.
     */
    public abstract void ghwPostLoginWay(Context context, String loginWayCount);

    public abstract void ghwInitiatedPlatformLogin(Context context, String platformName);

    public abstract void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus, String errorMsg);

    /**
     * Overload without an error message, for calls that have none to report.
     */
    public abstract void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus);

    public abstract void ghwCallLoginUI(Context context, int loginWayCount);

    public abstract void ghwPrivacyClick(Context context, int status);

    public abstract void ghwPostWingLogin(Context context, String loginStatus);

    public abstract void ghwShowLoginWindow(Context context, boolean showDialog, int loginWayCount);
}
