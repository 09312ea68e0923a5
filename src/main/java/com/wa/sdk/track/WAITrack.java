/*
 * Abstract base that every tracking platform extends. Heartbeat start and stop and trackEvent are
 * required; the user id, push token and login tracker hooks are optional, with empty or null
 * defaults.
 */
package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * Base for platform track components (module "TRA") created by reflection; subclasses need a
 * no-argument constructor.
 */
public abstract class WAITrack {

    public abstract void startHeartBeat(Activity activity);

    public abstract void stopHeartBeat(Activity activity);

    public abstract void trackEvent(Context context, WAEvent event);

    /**
     * Empty by default, so a platform that has no use for user ids need not override it.
     */
    public void setUserId(String userId) {
    }

    public void onFirebaseTokenRefresed(Context context, String token) {
    }

    /**
     * The platform's login-flow tracker, null when it has none.
     */
    public WAILoginTrack getLoginTrackInstance() {
        return null;
    }
}
