/*
 * Wraps the Didomi consent SDK in a singleton that starts it once, tells each registered
 * CMP_VENDOR component whether consent management is active, and forwards the user's vendor
 * consent to those components. initialize reads a notice ID from the manifest, registers event,
 * ready and error listeners, and then starts the SDK. Without an ID or a FragmentActivity, or when
 * startup throws, vendors are told the CMP is disabled. While the consent notice is showing,
 * callers of runAfterNoticeHidden are queued and released once the notice hides or startup fails.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.wa.sdk.cmp.WAICmpVendor;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DidomiConsentManager {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built object.
     */
    private static volatile DidomiConsentManager instance;
    /**
     * Set only after initialize completes without an exception, so a failed attempt can be retried
     * by calling initialize again.
     */
    private boolean initialized;
    /**
     * True while Didomi is collecting the user's status; it starts false, so callbacks run at once
     * until onDidomiReady sets it.
     */
    private boolean noticeShowing;
    private String noticeId;
    private boolean hasNoticeId;
    /**
     * Holds AfterInitShowingCallback entries queued by runAfterNoticeHidden.
     */
    private final ArrayList afterInitCallbacks = new ArrayList();

    private DidomiConsentManager() {
    }

    /**
     * Runs each queued callback in list order, then removes those that ran; null entries are
     * skipped and stay in the list. For [A, null, B] it runs A and B, records indices 0 and 2, and
     * leaves [null].
     */
    private void runAfterInitCallbacks() {
        if (!this.afterInitCallbacks.isEmpty()) {
            LogUtil.d(LogTags.TAG, "Didomi - AfterInitShowingCallback not empty, size:" + this.afterInitCallbacks.size()
                    + ", list:" + this.afterInitCallbacks);
            ArrayList indexList = new ArrayList();
            int i = 0;
            while (i < this.afterInitCallbacks.size()) {
                AfterInitShowingCallback callback = (AfterInitShowingCallback) this.afterInitCallbacks.get(i);
                if (callback != null) {
                    callback.onAfterInit();
                    indexList.add(i);
                }
                ++i;
            }
            // remove from the highest index down so earlier removals don't shift later indices
            for (int j = indexList.size() - 1; j >= 0; j--) {
                int tempIndex = (int) indexList.get(j);
                this.afterInitCallbacks.remove(tempIndex);
                LogUtil.d(LogTags.TAG, "Remove mAfterInitShowingCallbacks called index:" + tempIndex);
            }
        }
    }

    /**
     * Any exception from registering the ready callback is logged and swallowed, so callers need
     * no handling of their own.
     */
    private void callAfterReady(DidomiCallable callable) {
        try {
            Didomi.getInstance().onReady(callable);
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, "callAfterReady  Error:" + e);
        }
    }

    /**
     * Runs the callback immediately unless the notice is showing, ignoring a null one; while the
     * notice shows, the callback is queued as given.
     */
    public void runAfterNoticeHidden(AfterInitShowingCallback callback) {
        if (!this.noticeShowing) {
            LogUtil.d(LogTags.TAG, "Didomi - init notice not showing, call immediately.");
            if (callback != null) {
                callback.onAfterInit();
            }
        } else {
            LogUtil.d(LogTags.TAG, "Didomi - init notice is showing, add to AfterInitShowingCallback: " + callback);
            this.afterInitCallbacks.add(callback);
        }
    }

    public static DidomiConsentManager getInstance() {
        if (instance == null) {
            synchronized (DidomiConsentManager.class) {
                if (instance == null) {
                    instance = new DidomiConsentManager();
                }
            }
        }

        return instance;
    }

    /**
     * Pushes consent to vendors here only when no status needs collecting; otherwise consent
     * follows from the consentChanged event after the user answers.
     */
    private void onDidomiReady() {
        boolean shouldPresentConsent = Didomi.getInstance().shouldUserStatusBeCollected();
        this.noticeShowing = shouldPresentConsent;
        LogUtil.d(LogTags.TAG, "Didomi - shouldUserStatusBeCollected: " + shouldPresentConsent);
        this.notifyCmpEnabled();
        if (!shouldPresentConsent) {
            // update Google user consent
            this.updateVendorConsentAfterReady();
        }

    }

    private void notifyCmpDisabled() {
        LogUtil.v(LogTags.TAG, "Didomi - call onDisableCmp");
        // Each component name registered under CMP_VENDOR is instantiated through the factory, and
        // names that yield null are skipped.
        Map cmoVendor = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR");
        for (Iterator iterator = cmoVendor.keySet().iterator(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            WAICmpVendor cmp = (WAICmpVendor) WAComponentFactory.createComponent(name, "CMP_VENDOR");
            if (cmp != null) {
                cmp.onDisableCmp();
            }
        }
    }

    private void notifyCmpEnabled() {
        LogUtil.v(LogTags.TAG, "Didomi - call onEnableCmp");
        Map cmoVendor = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR");
        for (Iterator iterator = cmoVendor.keySet().iterator(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            WAICmpVendor cmp = (WAICmpVendor) WAComponentFactory.createComponent(name, "CMP_VENDOR");
            if (cmp != null) {
                cmp.onEnableCmp();
            }
        }
    }

    private void updateVendorConsentAfterReady() {
        this.callAfterReady(new DidomiCallable() {
            @Override
            public void call() {
                DidomiConsentManager.updateVendorConsent();
            }
        });
    }

    /**
     * Reads two vendor entries from Didomi's current status, and a missing entry counts as not
     * enabled. The combined flag is true only when both are enabled: ads true and analytics false
     * gives updateConsent(false) and updateFirebaseConsent(true, false).
     */
    private static void updateVendorConsent() {
        Map vendors = Didomi.getInstance().getCurrentUserStatus().getVendors();
        CurrentUserStatus.VendorStatus vendorStatus = (CurrentUserStatus.VendorStatus) vendors.get("googleana-4TXnJigR");
        boolean analytics = vendorStatus != null && vendorStatus.getEnabled();
        vendorStatus = (CurrentUserStatus.VendorStatus) vendors.get("google");
        boolean ads = vendorStatus != null && vendorStatus.getEnabled();
        LogUtil.i(LogTags.TAG, "Didomi - setting consent state, Google:" + ads + ", GoogleAnalytics:" + analytics);

        Map cmoVendor = WASdkProperties.getInstance().getComponentsByModule("CMP_VENDOR");
        for (Iterator iterator = cmoVendor.keySet().iterator(); iterator.hasNext(); ) {
            String name = (String) iterator.next();
            WAICmpVendor cmp = (WAICmpVendor) WAComponentFactory.createComponent(name, "CMP_VENDOR");
            if (cmp != null) {
                cmp.updateConsent(ads && analytics);
                cmp.updateFirebaseConsent(ads, analytics);
            }
        }
    }

    /**
     * Clearing the flag and running the queue keeps callers waiting on the notice from being held
     * forever when startup fails.
     */
    private void onDidomiError() {
        LogUtil.e(LogTags.TAG, "Didomi - onError: first init without network.");
        notifyCmpDisabled();
        this.noticeShowing = false;
        this.runAfterInitCallbacks();
    }

    /**
     * Expects a FragmentActivity; once a call has succeeded, later calls only log.
     */
    public void initialize(Activity activity) {
        if (this.initialized) {
            LogUtil.d(LogTags.TAG, "Didomi - already initialize.");
            return;
        }

        // Without the metadata key, noticeId keeps its earlier value, and when that is empty the
        // check below takes the disabled path.
        BaseBundle metaData = WAUtil.getMataDatasFromManifest(activity);
        if (metaData != null && !metaData.isEmpty() && metaData.containsKey("com.wa.sdk.CONSENT_NOTICE_ID")) {
            this.noticeId = metaData.getString("com.wa.sdk.CONSENT_NOTICE_ID", "");
        }

        this.hasNoticeId = !TextUtils.isEmpty(this.noticeId);
        if (!this.hasNoticeId) {
            LogUtil.d(LogTags.TAG, "Not initialize Didomi, no config Notice ID.");
            this.notifyCmpDisabled();
        } else {
            // setupUI requires a FragmentActivity, so any other activity type disables the CMP
            // instead.
            if (activity instanceof FragmentActivity) {

                this.setupUI((FragmentActivity) activity);

                try {
                    // The listener and the ready and error callbacks are registered before
                    // initialize, so they are already in place when the SDK starts.
                    Didomi.getInstance().addEventListener(new EventListener() {
                        @Override
                        public void consentChanged(ConsentChangedEvent event) {
                            super.consentChanged(event);
                            LogUtil.d(LogTags.TAG, "Didomi - consentChanged");
                            updateVendorConsentAfterReady();
                        }

                        @Override
                        public void hideNotice(HideNoticeEvent event) {
                            super.hideNotice(event);
                            LogUtil.d(LogTags.TAG, "Didomi - hideNotice");
                            // Hiding the notice releases every callback queued while it was
                            // visible.
                            noticeShowing = false;
                            runAfterInitCallbacks();
                        }

                        @Override
                        public void showNotice(ShowNoticeEvent event) {
                            super.showNotice(event);
                            LogUtil.d(LogTags.TAG, "Didomi - showNotice");
                        }
                    });

                    Didomi.getInstance().onReady(new DidomiCallable() {
                        public void call() {
                            onDidomiReady();
                        }
                    });

                    Didomi.getInstance().onError(new DidomiCallable() {
                        public void call() {
                            onDidomiError();
                        }
                    });
                    DidomiInitializeParameters didomiParameters = new DidomiInitializeParameters("YOUR_DIDOMI_API_KEY", null, null, null, false, null, this.noticeId);
                    LogUtil.i(LogTags.TAG, "Didomi - initialize Notice ID: " + this.noticeId);
                    Didomi.getInstance().initialize(activity.getApplication(), didomiParameters);
                    this.initialized = true;
                } catch (Exception e) {
                    LogUtil.e(LogTags.TAG, "Didomi - CMP initialize error:" + e);
                    notifyCmpDisabled();
                }
            } else {
                LogUtil.e(LogTags.TAG, "Didomi initialize error, Activity object is not FragmentActivity");
                this.notifyCmpDisabled();
            }
        }
    }

    public void setupUI(FragmentActivity activity) {
        Didomi.getInstance().setupUI(activity);
    }

    private static void showPreferences(FragmentActivity activity) {
        Didomi.getInstance().showPreferences(activity);
    }

    /**
     * Defers opening the preferences screen until the SDK reports that it is ready.
     */
    public void showPreferencesAfterReady(FragmentActivity activity) {
        callAfterReady(new DidomiCallable() {
            @Override
            public void call() {
                DidomiConsentManager.showPreferences(activity);
            }
        });
    }

    /**
     * Implemented by callers that must wait until no consent notice is showing.
     */
    public interface AfterInitShowingCallback {
        void onAfterInit();
    }

}
