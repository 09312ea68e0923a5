/*
 * Receives the outcome of a FacebookDeeplinkTask and ends the Facebook step of CampaignHelper. A
 * non-empty deeplink is turned into report parameters and passed to reportCampaign, which then
 * owns the in-flight flag; an empty link, an error or a cancel clears that flag at once so a later
 * start() can try again.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.LogTags;

class FacebookDeeplinkCallback implements WACallback {

    final FacebookDeeplinkTask task;

    FacebookDeeplinkCallback(FacebookDeeplinkTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(int responseCode, String description, Object data) {
        // data is cast to String, so the task must deliver the link as a String or null.
        onDeeplinkReceived(responseCode, description, (String) data);
    }

    @Override
    public void onError(int responseCode, String description, Object target, Throwable e) {
        onDeeplinkError(responseCode, description, (String) target, e);
    }

    @Override
    public void onCancel() {
        task.campaignHelper.clearInFlight(CampaignHelper.AttributionSource.FACEBOOK);
    }

    public void onDeeplinkReceived(int responseCode, String description, String deeplink) {
        // Turns null into "" so the log below prints an empty link instead of "null".
        if (StringUtil.isEmpty(deeplink)) {
            deeplink = "";
        }

        LogUtil.i(LogTags.TAG, "WACampaignHelper--App link url: " + deeplink);

        // Without a link there is nothing to report; clearing the flag allows a later retry.
        if (StringUtil.isEmpty(deeplink)) {
            task.campaignHelper.clearInFlight(CampaignHelper.AttributionSource.FACEBOOK);
        } else {
            task.campaignHelper.reportCampaign(task.context, CampaignHelper.AttributionSource.FACEBOOK, 0, task.campaignHelper.buildReportParams(task.context, CampaignHelper.AttributionSource.FACEBOOK, deeplink));
        }
    }

    public void onDeeplinkError(int responseCode, String description, String extra, Throwable e) {
        // Errors are only logged at info level and are not retried here; the next start() fetches
        // again.
        task.campaignHelper.clearInFlight(CampaignHelper.AttributionSource.FACEBOOK);
        LogUtil.i(LogTags.TAG, "WACampaignHelper--Get facebook deep link error: " + description);
    }
}
