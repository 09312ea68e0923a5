/*
 * Process-wide singleton that forwards activity results to a WAICallbackManager from its Factory
 * and registers per-request-code callbacks, which works only when that Factory yields a
 * WACallbackManagerImpl.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

public class WACallbackManager {

    private static WACallbackManager mInstance;

    private final WAICallbackManager mCallbackManager;

    private WACallbackManager() {
        mCallbackManager = WAICallbackManager.Factory.create();
    }

    public static WACallbackManager getInstance() {
        // Locking on the class object for every call means concurrent first calls still create
        // only one instance.
        synchronized (WACallbackManager.class) {
            if (mInstance == null) {
                mInstance = new WACallbackManager();
            }
        }

        return mInstance;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void registerCallbackImpl(int requestCode, WACallbackManagerImpl.Callback callback) {
        if (mCallbackManager instanceof WACallbackManagerImpl) {
            ((WACallbackManagerImpl) mCallbackManager).registerCallback(requestCode, callback);
        } else {
            // Registration fails with this exception when the Factory returns any other
            // implementation.
            throw new IllegalStateException("Unexpected CallbackManager, please use the provided Factory.");
        }
    }
}
