/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Firebase Analytics), which can't be
 * had here. It sends nothing anywhere: it records every logged event and the consent it was given on
 * this device, in memory, so tests can read them (getLoggedEvents, getConsent).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public enum ConsentType {
        AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    /** One logged event: its name and parameters. */
    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> loggedEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // This stub keeps any name and any parameters; Firebase Analytics checks event names and
        // parameter limits and drops an event that breaks them.
        loggedEvents.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        synchronized (consent) {
            consent.putAll(consentSettings);
        }
    }

    // --- read by tests ---

    public static List<LoggedEvent> getLoggedEvents() {
        FirebaseAnalytics analytics = getInstance(null);
        synchronized (analytics.loggedEvents) {
            return new ArrayList<>(analytics.loggedEvents);
        }
    }

    public static Map<ConsentType, ConsentStatus> getConsent() {
        FirebaseAnalytics analytics = getInstance(null);
        synchronized (analytics.consent) {
            return new EnumMap<>(analytics.consent);
        }
    }
}
