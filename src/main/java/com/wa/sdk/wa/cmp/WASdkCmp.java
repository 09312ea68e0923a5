/*
 * Implements the consent interface by forwarding initialization and the preferences screen to the
 * consent manager singleton, which waits until it is ready before showing preferences.
 */
package com.wa.sdk.wa.cmp;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.wa.DidomiConsentManager;

public class WASdkCmp extends WAICmp {
    @Override
    public void initialize(Activity activity) {
        DidomiConsentManager.getInstance().initialize(activity);
    }

    @Override
    public void showPreferences(FragmentActivity fragmentActivity) {
        DidomiConsentManager.getInstance().showPreferencesAfterReady(fragmentActivity);
    }
}
