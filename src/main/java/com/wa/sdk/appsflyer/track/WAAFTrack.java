/*
 * Adapts the generic tracking interface to AppsFlyer. Events go to AppsFlyerTracker, Firebase
 * token refreshes are passed to AppsFlyer as the uninstall token, and the heartbeat and user-id
 * methods do nothing.
 */
package com.wa.sdk.appsflyer.track;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WAAFTrack extends WAITrack {

    @Override
    public void startHeartBeat(Activity activity) {

    }

    @Override
    public void stopHeartBeat(Activity activity) {

    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        AppsFlyerTracker.getInstance().logEvent2(context, event);
    }

    @Override
    public void onFirebaseTokenRefresed(Context context, String token) {
        super.onFirebaseTokenRefresed(context, token);
        // Runs after the superclass handling and uses the application context.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context.getApplicationContext(), token);
    }
}
