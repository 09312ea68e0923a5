/*
 * Gets a login-flow tracker on each call: it asks the component factory for the WINGA track
 * component and takes its login tracker. When the component or its tracker is null, it hands out a
 * shared tracker whose methods all do nothing, so callers can report login steps without null
 * checks.
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.core.WAComponentFactory;

/**
 * Gives the login-flow tracker of the WINGA track component, or one that reports nothing when
 * that component is absent.
 */
public final class LoginTrack {

    /**
     * Stateless, so one instance serves every caller; each override ignores its arguments.
     */
    private static final WAILoginTrack NONE = new WAILoginTrack() {
        @Override
        public void ghwShowLoginWindowSuccess(Context context) {
        }

        @Override
        public void ghwInitiatedLoginWay(Context context) {
        }

        @Override
        public void ghwPostLoginWay(Context context, String loginWayCount) {
        }

        @Override
        public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        }

        @Override
        public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus, String errorMsg) {
        }

        @Override
        public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus) {
        }

        @Override
        public void ghwCallLoginUI(Context context, int loginWayCount) {
        }

        @Override
        public void ghwPrivacyClick(Context context, int status) {
        }

        @Override
        public void ghwPostWingLogin(Context context, String loginStatus) {
        }

        @Override
        public void ghwShowLoginWindow(Context context, boolean showDialog, int loginWayCount) {
        }
    };

    private LoginTrack() {
    }

    /**
     * Not cached: the factory is asked on every call, and the result is never null.
     */
    public static WAILoginTrack getInstance() {
        WAITrack track = (WAITrack) WAComponentFactory.createComponent("WINGA", "TRA");
        WAILoginTrack loginTrack = track != null ? track.getLoginTrackInstance() : null;
        return loginTrack != null ? loginTrack : NONE;
    }
}
