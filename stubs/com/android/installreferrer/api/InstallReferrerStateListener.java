/*
 * Stand-in for com.android.installreferrer.api.InstallReferrerStateListener (Play Install Referrer
 * library), which can't be had here.
 */
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
