/*
 * Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer Android SDK), which can't be had here. It sends
 * nothing anywhere and collects no device data, so the privacy and id settings change nothing; it
 * records every event logged, so tests can read them (getLoggedEvents). start reports an organic install to the conversion listener,
 * as the real SDK does for an install without a campaign.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** One logged event: its name and parameters. */
    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + values;
        }
    }

    private static AppsFlyerLib instance;

    private final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;
    private String uninstallToken;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void anonymizeUser(boolean anonymize) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setCustomerUserId(String id) {
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setOaidData(String oaid) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void enableTCFDataCollection(boolean enable) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            return;
        }
        // Because started lives only in this object's memory, is_first_launch is true on the first
        // start of every process here, while the AppsFlyer SDK reports it true only on the first
        // launch after install.
        boolean firstLaunch = !started;
        started = true;
        // The listener is called at once here, inside start and on the caller's thread, while the
        // SDK calls it later, once its server has answered.
        if (conversionListener != null) {
            Map<String, Object> conversionData = new HashMap<>();
            conversionData.put("af_status", "Organic");
            conversionData.put("is_first_launch", firstLaunch);
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        loggedEvents.add(new LoggedEvent(eventName, eventValues == null ? new HashMap<>() : new HashMap<>(eventValues)));
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    // --- read by tests ---

    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (getInstance().loggedEvents) {
            return new ArrayList<>(getInstance().loggedEvents);
        }
    }

    public String getUninstallToken() {
        return uninstallToken;
    }
}
