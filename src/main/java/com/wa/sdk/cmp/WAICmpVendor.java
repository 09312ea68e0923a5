/*
 * Declares the hooks a vendor adapter implements: one overall consent flag, switching consent
 * management on or off, and separate Firebase flags for advertising and analytics.
 */
package com.wa.sdk.cmp;

/**
 * Base for a CMP_VENDOR component: a vendor SDK told whether consent management is on and what
 * consent was given. Subclasses need a no-argument constructor.
 */
public abstract class WAICmpVendor {

    public abstract void updateConsent(boolean isConsent);

    public abstract void onEnableCmp();

    public abstract void onDisableCmp();

    public abstract void updateFirebaseConsent(boolean forAdvertising, boolean forAnalytics);
}
