/*
 * Reports login-flow analytics by turning each WAILoginTrack hook into a WAEvent that is built and
 * tracked at once with the caller's context. Each method uses a fixed default event name. Where a
 * method takes arguments, it puts them into a fresh map under fixed keys as that event's default
 * values. No state is kept between calls.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.track.WAILoginTrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;

public class LoginTrackReporter extends WAILoginTrack {
    @Override
    public void ghwShowLoginWindowSuccess(Context context) {
        // Hooks without arguments send only the event name, with no default values.
        new WAEvent.Builder().setDefaultEventName("ghw_show_login_window_success").build().track(context);
    }

    @Override
    public void ghwInitiatedLoginWay(Context context) {
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_login_way").build().track(context);
    }

    @Override
    public void ghwPostLoginWay(Context context, String loginWayCount) {
        Map<String, Object> values = new HashMap<>();
        // loginWayCount arrives as a String here and is stored that way, while ghwCallLoginUI and
        // ghwShowLoginWindow store an int under the same key.
        values.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_post_login_way").setDefaultEventValues(values).build()
            .track(context);
    }

    @Override
    public void ghwInitiatedPlatformLogin(Context context, String platformName) {
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platformName);
        new WAEvent.Builder().setDefaultEventName("ghw_initiated_platform_login").setDefaultEventValues(values).build()
            .track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus, String errorMsg) {
        // Shares its event name with the three-argument overload below; only this form adds an
        // errorMsg key, stored exactly as passed.
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platformName);
        values.put("loginStatus", loginStatus);
        values.put("errorMsg", errorMsg);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(values).build()
            .track(context);
    }

    @Override
    public void ghwPostThirdPartyLogin(Context context, String platformName, String loginStatus) {
        // Sends the same event as the four-argument form, but with no errorMsg key at all.
        Map<String, Object> values = new HashMap<>();
        values.put("platformName", platformName);
        values.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_third_party_login").setDefaultEventValues(values).build()
            .track(context);
    }

    @Override
    public void ghwCallLoginUI(Context context, int loginWayCount) {
        Map<String, Object> values = new HashMap<>();
        // Stored as an int, unlike the String value sent by ghwPostLoginWay under the same key.
        values.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_call_login_ui").setDefaultEventValues(values).build()
            .track(context);
    }

    @Override
    public void ghwPrivacyClick(Context context, int status) {
        Map<String, Object> values = new HashMap<>();
        // status is stored as the raw int the caller supplies.
        values.put("status", status);
        new WAEvent.Builder().setDefaultEventName("ghw_privacy_click").setDefaultEventValues(values).build()
            .track(context);
    }

    @Override
    public void ghwPostWingLogin(Context context, String loginStatus) {
        Map<String, Object> values = new HashMap<>();
        values.put("loginStatus", loginStatus);
        new WAEvent.Builder().setDefaultEventName("ghw_post_wing_login").setDefaultEventValues(values).build()
            .track(context);
    }
    @Override
    public void ghwShowLoginWindow(Context context, boolean showDialog, int loginWayCount) {
        Map<String, Object> values = new HashMap<>();
        // Both values go into one event, so showDialog and loginWayCount are always reported
        // together.
        values.put("showDialog", showDialog);
        values.put("loginWayCount", loginWayCount);
        new WAEvent.Builder().setDefaultEventName("ghw_show_login_window").setDefaultEventValues(values).build()
                .track(context);
    }
}
