/*
 * Holds the event name strings that the SDK's own tracking sends, grouped into lifecycle events
 * and login-flow events. The class only carries constants and cannot be instantiated.
 */
package com.wa.sdk.wa.track;

/**
 * Event names the SDK tracks by itself. Like the constants of WAEventType, they are sent to the
 * WINGA server as they are, without the "ghw_self_" prefix.
 */
public final class CustomEventType {

    /** Prefix of the game's own events; not an event name by itself. */
    public static final String SELF_PREFIX = "ghw_self_";

    public static final String STARTUP = "ghw_startup";
    public static final String SESSION = "ghw_session";
    public static final String HEARTBEAT = "ghw_heartbeat";
    public static final String AF_TRACKING_INIT = "ghw_af_tracking_init";

    // login flow (LoginTrackReporter)
    public static final String SHOW_LOGIN_WINDOW = "ghw_show_login_window";
    /**
     * Every login-flow name starts with "ghw_" but none starts with SELF_PREFIX, so these names
     * stay apart from the names that use that prefix.
     */
    public static final String SHOW_LOGIN_WINDOW_SUCCESS = "ghw_show_login_window_success";
    public static final String INITIATED_LOGIN_WAY = "ghw_initiated_login_way";
    public static final String POST_LOGIN_WAY = "ghw_post_login_way";
    public static final String INITIATED_PLATFORM_LOGIN = "ghw_initiated_platform_login";
    public static final String POST_THIRD_PARTY_LOGIN = "ghw_post_third_party_login";
    public static final String CALL_LOGIN_UI = "ghw_call_login_ui";
    public static final String PRIVACY_CLICK = "ghw_privacy_click";
    public static final String POST_WING_LOGIN = "ghw_post_wing_login";

    /**
     * The private constructor keeps this a holder of constants that is never instantiated.
     */
    private CustomEventType() {
    }
}
