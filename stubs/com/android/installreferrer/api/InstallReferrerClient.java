/*
 * Stand-in for com.android.installreferrer.api.InstallReferrerClient (Play Install Referrer
 * library), which can't be had here. There is no Play Store to ask: the connection is answered on
 * the main thread with OK, and the referrer is the one Play gives an organic install
 * ("utm_source=google-play&utm_medium=organic").
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final String ORGANIC_REFERRER = "utm_source=google-play&utm_medium=organic";

    private boolean connected;

    /** Codes given to InstallReferrerStateListener.onInstallReferrerSetupFinished. */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always connects with OK and never calls onInstallReferrerServiceDisconnected;
                // the library answers SERVICE_UNAVAILABLE or FEATURE_NOT_SUPPORTED when the Play
                // Store can't serve the referrer.
                connected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return connected;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return new ReferrerDetails(ORGANIC_REFERRER);
    }

    public void endConnection() {
        connected = false;
    }
}
