/*
 * Keeps a lazily created singleton that holds a weak reference to one activity; each
 * setCurrentActivity call replaces it, and the reference clears once the activity is garbage
 * collected.
 */
package com.wa.sdk.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity last started, without keeping it alive.
 */
public final class WAActivityManager {

    private static WAActivityManager mInstance;

    private WeakReference<Activity> mCurrentActivity;

    private WAActivityManager() {
    }

    public static WAActivityManager getInstance() {
        // The class lock makes racing first calls share one instance.
        synchronized (WAActivityManager.class) {
            if (mInstance == null) {
                mInstance = new WAActivityManager();
            }
            return mInstance;
        }
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }
}
