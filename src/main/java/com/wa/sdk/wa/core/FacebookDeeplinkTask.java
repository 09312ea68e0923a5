/*
 * Runnable that passes the context and a FacebookDeeplinkCallback to the core's
 * fetchDeferredAppLinkData, on whichever thread runs it.
 */
package com.wa.sdk.wa.core;

import android.content.Context;

import com.wa.sdk.core.WAICore;

/**
 * Asks the FACEBOOK core for the deferred app link on an executor thread; the answer goes to
 * FacebookDeeplinkCallback, which reports it through the CampaignHelper.
 */
class FacebookDeeplinkTask implements Runnable {

    /**
     * Package-visible, so FacebookDeeplinkCallback, which is handed this task, can reach the
     * helper and the context.
     */
    final CampaignHelper campaignHelper;
    final Context context;
    private final WAICore core;

    FacebookDeeplinkTask(CampaignHelper campaignHelper, WAICore core, Context context) {
        this.campaignHelper = campaignHelper;
        this.core = core;
        this.context = context;
    }

    @Override
    public void run() {
        core.fetchDeferredAppLinkData(context, new FacebookDeeplinkCallback(this));
    }
}
