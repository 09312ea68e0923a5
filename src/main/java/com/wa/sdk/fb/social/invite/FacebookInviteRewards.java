/*
 * Claims Facebook invite rewards and records invites by passing Facebook identity and invitee ids
 * to the common module created by WAComponentFactory. The install-reward path checks Facebook
 * initialization and then reads a per-user flag from the "wa_sdk_config" shared preferences,
 * reporting success at once if it is set. Otherwise it fetches the user's game requests, keeps the
 * ids of those whose JSON data has actionType "invite", joins them with commas and asks the common
 * module to claim the reward. Each entry point resolves the common module on its own, and reports
 * error 400 through the callback when it cannot be created.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.FacebookBase;
import com.wa.sdk.fb.FacebookConstants;
import com.wa.sdk.fb.social.WAFacebookGameRequests;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields, so each call carries its own state through its callbacks and calls on one
 * instance do not affect each other.
 */
public class FacebookInviteRewards extends FacebookBase {
    public FacebookInviteRewards() {
    }

    /**
     * Returns "" for a null or empty collection; otherwise it appends each id plus a comma and
     * then removes the trailing comma, so ["a","b"] builds "a,b," and returns "a,b".
     */
    private String joinWithCommas(Collection<String> inviteeIds) {
        if (inviteeIds == null || inviteeIds.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String inviteeId : inviteeIds) {
            stringBuilder.append(inviteeId);
            stringBuilder.append(",");
        }
        // The loop above always appends at least one comma here, so lastIndexOf finds the trailing
        // separator that deleteCharAt removes.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the shared-preferences key that stores whether this Facebook user's install reward
     * was already handled; if the common module cannot be created it logs and returns "", and
     * callers use that key as it is.
     */
    private String getInviteRewardKey(String userId) {
        WAICommon common = (WAICommon) WAComponentFactory.createComponent(
                "WINGA", "CMN");
        if (common == null) {
            LogUtil.e("WA_INTERFACE_4.3.0",
                    "WA common module not supported");
            return "";
        } else {
            return common.getInviteRewardStatusSPKey("FACEBOOK", userId);
        }
    }

    /**
     * Runs only after the initialization check succeeds; the outcome reaches the caller's callback
     * either from this method or from the common module.
     */
    private void sendInstallRewardIfNeeded(final Activity activity,
            final WACallback callback) {
        final WASharedPrefHelper spHelper =
                WASharedPrefHelper.newInstance(activity,
                        "wa_sdk_config");
        // Assumes a current Facebook access token exists, because getUserId is called on it
        // without a null check.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final String key = getInviteRewardKey(accessToken.getUserId());
        // The flag defaults to false, so a user with no stored entry goes on to fetch requests.
        boolean sent = spHelper.getBoolean(key, false);
        if (sent) {
            LogUtil.i(FacebookConstants.TAG,"WAFBInviteReward-- Facebook invite install reward has been sent to " +
                    "server.");
            if (callback != null) {
                // The stored flag short-circuits the flow, so no requests are fetched and the
                // caller gets status 200 with a null result.
                callback.onSuccess(200, "Facebook invite " +
                        "install reward has been sent to server.",
                        null);
            }
            return;
        }
        WAFacebookGameRequests gameRequests = new WAFacebookGameRequests();
        // Fetches the game requests asynchronously; the anonymous callback casts the untyped
        // results to WAFBGameRequestResult before handling them.
        gameRequests.fetchRequests(activity,"",
                new WACallback() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onSuccess(int status, String msg,
                            Object result) {
                        // The cast assumes fetchRequests delivers a WAFBGameRequestResult on
                        // success; getRequests is then called on it without a null check.
                        handleRequests(status, msg,
                                (WAFBGameRequestResult) result);
                    }

                    @Override
                    public void onError(int status, String msg,
                            Object result, Throwable t) {
                        handleFailure(status, msg,
                                (WAFBGameRequestResult) result, t);
                    }

                    private void handleRequests(int status, String msg,
                            WAFBGameRequestResult result) {
                        List<WAFBGameRequestData> requestList =
                                result.getRequests();
                        // With no requests there is nobody to reward, so the caller gets status
                        // 200 with a WAResult, and the flag is saved so later calls stop at the
                        // check above.
                        if (requestList == null || requestList.isEmpty()) {
                            if (callback != null) {
                                WAResult waResult =
                                        new WAResult(200, "Nobody invite you!");
                                callback.onSuccess(
                                        200,
                                        "Nobody invite you!", waResult);
                            }
                            spHelper.saveBoolean(key, true);
                            return;
                        }
                        // Only requests whose data marks them as invites are reported
                        List<String> invitees = new ArrayList<>();
                        for (WAFBGameRequestData requestData : requestList) {
                            // Requests with no data payload cannot carry an actionType, so they
                            // are skipped before JSON parsing.
                            if (StringUtil.isEmpty(requestData.getData())) {
                                continue;
                            }
                            // Payloads that are not valid JSON are dropped silently, and optString
                            // returns "" when actionType is absent, so such requests are not
                            // counted as invites.
                            try {
                                JSONObject data =
                                        new JSONObject(requestData.getData());
                                String actionType =
                                        data.optString("actionType");
                                if ("invite".equals(actionType)) {
                                    invitees.add(requestData.getId());
                                }
                            } catch (JSONException ignore) {
                            }
                        }
                        // The common module is created again here rather than reused from
                        // getInviteRewardKey, so a missing module is reported through the callback
                        // with status 400.
                        WAICommon common = (WAICommon) WAComponentFactory
                                .createComponent(
                                "WINGA", "CMN");
                        if (common == null) {
                            LogUtil.e("WA_INTERFACE_4.3.0",
                                    "WA common module not supported");
                            if (callback != null) {
                                callback.onError(400,
                                        "Create invite reward error: " +
                                                "WA common module not " +
                                                "supported", null, null);
                            }
                        } else {
                            // If every request was filtered out, joinWithCommas receives an empty
                            // list and passes ""; the caller's callback goes straight to the
                            // common module, which reports the claim result.
                            common.inviteInstallReward("FACEBOOK",
                                    accessToken.getUserId(),
                                    accessToken.getToken(),
                                    joinWithCommas(invitees),
                                    callback);
                        }
                    }

                    private void handleFailure(int status, String msg,
                            WAFBGameRequestResult result, Throwable t) {
                        if (callback != null) {
                            // The fetch result object is dropped and null is passed as the result,
                            // while status, message and throwable are forwarded.
                            callback.onError(status, msg, null, t);
                        }
                    }
                });
    }

    /**
     * Claim install reward of inviter & invitee.
     *
     * @param activity current activity
     * @param callback result callback
     */
    public void inviteInstallReward(final Activity activity,
            final WACallback callback) {
        // The install-reward flow starts only when the initialization check succeeds; cancel and
        // error outcomes are forwarded to the caller unchanged.
        checkFacebookInitialization((Collection) null,
                new WACallback() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onSuccess(int status, String msg,
                            Object extras) {
                        // Status, message and extras from the initialization check are not used;
                        // only activity and callback go on to sendInstallRewardIfNeeded.
                        sendInstallReward(status, msg, (WAResult) extras);
                    }

                    @Override
                    public void onError(int status, String msg, Object extras
                            , Throwable t) {
                        // Unlike the fetch failure path, the extras from the initialization check
                        // are cast to WAResult and forwarded to the caller.
                        handleFailure(status, msg, (WAResult) extras, t);
                    }

                    private void sendInstallReward(int status, String msg,
                            WAResult extras) {
                        sendInstallRewardIfNeeded(activity, callback);
                    }

                    private void handleFailure(int status, String msg,
                            WAResult extras, Throwable t) {
                        if (callback != null) {
                            callback.onError(status, msg, extras, t);
                        }
                    }
                });
    }

    /**
     * Claim event reward of invitee.
     *
     * @param eventId event id
     * @param callback result callback
     */
    public void inviteEventReward(String eventId, final WACallback callback) {
        // Unlike the other two entry points, this one calls the common module without first
        // checking Facebook initialization, and passes eventId unchanged.
        WAICommon common = (WAICommon) WAComponentFactory.createComponent(
                "WINGA", "CMN");
        if (common == null) {
            LogUtil.e("WA_INTERFACE_4.3.0",
                    "WA common module not supported");
            if (callback != null) {
                callback.onError(400,
                        "Create invite reward error: WA common module not " +
                                "supported", null, null);
            }
        } else {
            common.inviteEventReward("FACEBOOK", eventId, callback);
        }
    }

    /**
     * Record invite activity.
     *
     * @param eventId event id
     * @param inviteeList invitee list
     * @param callback result callback
     */
    public void createInviteRecord(final String eventId,
            final Collection inviteeList,
            final WACallback callback) {
        // Recording waits for the same initialization check as the install reward, so it never
        // reaches the common module when that check fails or is cancelled.
        checkFacebookInitialization((Collection) null,
                new WACallback() {
                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onSuccess(int status, String msg,
                            Object extras) {
                        createRecord(status, msg, (WAResult) extras);
                    }

                    @Override
                    public void onError(int status, String msg, Object extras
                            , Throwable t) {
                        handleFailure(status, msg, (WAResult) extras, t);
                    }

                    private void createRecord(int status, String msg,
                            WAResult extras) {
                        WAICommon common = (WAICommon) WAComponentFactory
                                .createComponent(
                                "WINGA", "CMN");
                        if (common == null) {
                            LogUtil.e("WA_INTERFACE_4.3.0",
                                    "WA common module not supported");
                            if (callback != null) {
                                callback.onError(400,
                                        "Create invite reward error: " +
                                                "WA common module not " +
                                                "supported", null, null);
                            }
                        } else {
                            // inviteeList is a raw Collection iterated as strings by
                            // joinWithCommas, so every element must be a String or a
                            // ClassCastException is thrown; a null or empty list is sent as "".
                            common.createInviteRecord("FACEBOOK", eventId,
                                    joinWithCommas(inviteeList), callback);
                        }
                    }

                    private void handleFailure(int status, String msg,
                            WAResult extras, Throwable t) {
                        if (callback != null) {
                            // Errors from the initialization check reach the caller with their
                            // extras, while the missing-module case above passes null for both
                            // result and throwable.
                            callback.onError(status, msg, extras, t);
                        }
                    }
                });
    }
}
