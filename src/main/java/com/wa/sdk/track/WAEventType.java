/*
 * Holds the fixed tracking event names as public static final String constants, so the class
 * carries no state and no behaviour. Every name begins with "ghw_", the same start that
 * SELF_PREFIX extends with "self_".
 */
package com.wa.sdk.track;

/**
 * Event names of the SDK's public tracking API. TrackDispatcher reads these constants by
 * reflection: they are sent to the WINGA server as they are, while any other name not in
 * wa.track.CustomEventType gets the SELF_PREFIX.
 */
public final class WAEventType {

    /** Prefix of the game's own events; not an event name by itself. */
    public static final String SELF_PREFIX = "ghw_self_";

    /**
     * Each value is a complete event name. Editing one changes the name a tracked event carries
     * wherever that constant is used.
     */
    public static final String LOGIN = "ghw_login";
    public static final String INITIATED_PAYMENT = "ghw_initiated_payment";
    public static final String PAYMENT = "ghw_payment";
    public static final String INITIATED_PURCHASE = "ghw_initiated_purchase";
    public static final String PURCHASE = "ghw_purchase";
    public static final String LEVEL_ACHIEVED = "ghw_level_achieved";
    public static final String USER_CREATE = "ghw_user_create";
    public static final String USER_IMPORT = "ghw_user_import";
    public static final String USER_INFO_UPDATE = "ghw_user_info_update";

    /**
     * Private, so no instance is ever made and only the static fields are used.
     */
    private WAEventType() {
    }
}
