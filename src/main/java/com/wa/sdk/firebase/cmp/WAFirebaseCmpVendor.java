/*
 * Relays consent-management callbacks to the FirebaseTrack singleton. Disabling consent management
 * grants both advertising and analytics consent, and an explicit Firebase consent update is
 * forwarded. The generic consent and enable callbacks do nothing.
 */
package com.wa.sdk.firebase.cmp;

import com.wa.sdk.cmp.WAICmpVendor;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.firebase.FirebaseTrack;
import com.wa.sdk.firebase.SdkLogTag;

public class WAFirebaseCmpVendor extends WAICmpVendor {

    @Override
    public void updateConsent(boolean isConsent) {

    }

    @Override
    public void onEnableCmp() {

    }

    @Override
    public void onDisableCmp() {
        LogUtil.v(SdkLogTag.logTag, "Firebase onDisableCmp ... ");
        // true, true maps all four Firebase consent types to GRANTED in updateConsent.
        FirebaseTrack.getInstance().updateConsent(true,true);

    }

    @Override
    public void updateFirebaseConsent(boolean forAdvertising, boolean forAnalytics) {
        LogUtil.v(SdkLogTag.logTag, "Firebase updateFirebaseConsent ... " +forAdvertising + "," + forAnalytics);
        // Arguments are passed as received to updateConsent(advertisement, analytics).
        FirebaseTrack.getInstance().updateConsent(forAdvertising, forAnalytics);
    }
}
