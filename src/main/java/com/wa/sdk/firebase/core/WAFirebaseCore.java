/*
 * Startup hook that writes the combined version into SdkVersion and the log tag, then initialises
 * push handling and Firebase tracking with the application context. The tag is set first so later
 * log lines carry the new version.
 */
package com.wa.sdk.firebase.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.firebase.FirebaseTrack;
import com.wa.sdk.firebase.SdkLogTag;
import com.wa.sdk.firebase.SdkVersion;
import com.wa.sdk.firebase.push.PushApi;

public class WAFirebaseCore extends WAICore {

    @Override
    public void setDebugMode(boolean enabled) {

    }

    @Override
    public void initialize(Activity activity) {
        SdkVersion.version = "4.2.0_FIREBASE4.2.0";
        SdkLogTag.logTag = "WASDK_" + SdkVersion.version;
        PushApi.getInstance().init(activity.getApplicationContext());
        FirebaseTrack.getInstance().initialize(activity.getApplicationContext());
    }
}
