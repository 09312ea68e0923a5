/*
 * Stand-in for com.android.installreferrer.api.ReferrerDetails (Play Install Referrer library),
 * which can't be had here: the referrer the stand-in client answered.
 */
package com.android.installreferrer.api;

public class ReferrerDetails {

    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
