/*
 * Mirrors the Application lifecycle hooks, each given the Application itself; Android calls
 * attachBaseContext before onCreate, so only base-context work belongs in that first hook.
 */
package com.wa.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Listener named by the manifest meta-data com.wa.sdk.APPLICATION_LISTENER; WAApplication forwards
 * its lifecycle to it.
 */
public interface WAIApplicationListener {

    void onAppAttachBaseContext(Application application, Context base);

    void onAppConfigurationChanged(Application application, Configuration newConfig);

    void onAppCreate(Application application);

    void onAppTerminate(Application application);
}
