/*
 * Declares result routing by request code, with a factory for the default implementation.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * Routes activity results to the callbacks registered for their request codes.
 */
public interface WAICallbackManager {

    /**
     * @return true when a registered callback consumed the result
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static WAICallbackManager create() {
            // Returns a new WACallbackManagerImpl on each call rather than a shared one.
            return new WACallbackManagerImpl();
        }
    }
}
