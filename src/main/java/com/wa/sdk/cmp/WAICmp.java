/*
 * Declares what a consent component must do: set itself up against an activity, and show consent
 * preferences, which needs a FragmentActivity host.
 */
package com.wa.sdk.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base for the consent management (CMP) component created by reflection; subclasses need a
 * no-argument constructor.
 */
public abstract class WAICmp {

    public abstract void initialize(Activity activity);

    public abstract void showPreferences(FragmentActivity fragmentActivity);
}
