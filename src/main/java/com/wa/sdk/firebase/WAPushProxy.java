/*
 * Delegates each call to the PushApi singleton; nothing is cached here.
 */
package com.wa.sdk.firebase;

import com.wa.sdk.firebase.push.PushApi;

/**
 * Entry point for the push module's data that other SDK parts read.
 */
public class WAPushProxy {

    /**
     * The device token stored by the push module; empty until push has been initialized.
     */
    public static String getFireabseDeviceToken() {
        return PushApi.getInstance().getDeviceToken();
    }
}
