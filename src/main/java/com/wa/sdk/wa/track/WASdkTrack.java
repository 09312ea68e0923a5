/*
 * Connects the generic WAITrack interface to this package. Tracked events go to
 * TrackDispatcher.recordEvent, heartbeat start and stop calls go to the dispatcher's matching
 * methods, and a single LoginTrackReporter is created on first request.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.LoginTrackReporter;

public class WASdkTrack extends WAITrack {
    private static volatile LoginTrackReporter loginTrackInstance;

    @Override
    public LoginTrackReporter getLoginTrackInstance() {
        // Double-checked locking on the volatile field creates one reporter even when first calls
        // race.
        if (loginTrackInstance == null) {
            synchronized (LoginTrackReporter.class) {
                if (loginTrackInstance == null)
                    loginTrackInstance = new LoginTrackReporter();
            }
        }
        return loginTrackInstance;
    }

    @Override
    public void startHeartBeat(Activity context) {
        TrackDispatcher.getInstance().startHeartBeat();
    }

    @Override
    public void stopHeartBeat(Activity context) {
        TrackDispatcher.getInstance().stopHeartBeat();
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        TrackDispatcher.getInstance().recordEvent(context, event);
    }
}
