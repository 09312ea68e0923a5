/*
 * Fetches the SDK's remote client configuration over HTTP, caches it in shared preferences and in
 * an in-memory result, and hands it to callers. initialize must be called on the single lazily
 * created instance before values can be saved or read. requestParameters runs
 * requestRemoteParameter on a background AsyncTask. That method signs and posts the request and
 * parses the JSON reply; when the body code is 200 it calls saveParameter, which stores every
 * field and replaces the in-memory result. getClientParameter returns that in-memory result or
 * rebuilds one from preferences through loadCachedParameter, and the task reports the outcome to a
 * WACallback on the main thread.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.PurchaseLogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WASdkOnlineParameter {

    /**
     * Created by getInstance, which uses the class lock so that concurrent first calls share one
     * object.
     */
    private static WASdkOnlineParameter instance;

    /**
     * Bound to the main looper, so saveParameter can post work to the UI thread even when it runs
     * on the AsyncTask worker thread.
     */
    private Handler mainHandler;

    /**
     * Stays null until initialize runs. getUserAgreementUrl and loadCachedParameter check for that
     * before touching it, but saveParameter does not.
     */
    private WASharedPrefHelper prefHelper;
    /**
     * Set by saveParameter after a successful fetch, or lazily by getClientParameter from the
     * cache. Once it is non-null, getClientParameter stops reading preferences.
     */
    private WAParameterResult result = null;
    private boolean isInit = false;

    private WASdkOnlineParameter() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static WASdkOnlineParameter getInstance() {
        synchronized (WASdkOnlineParameter.class) {
            if (instance == null) {
                instance = new WASdkOnlineParameter();
            }
            return instance;
        }
    }

    /**
     * Only the first call has an effect; later calls return at once, even with a different
     * Context. Using the application context keeps the preferences helper from holding an
     * Activity.
     */
    public void initialize(Context context) {
        if (isInit) {
            return;
        }
        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        isInit = true;
    }

    /**
     * Each call starts a new task, so two calls send two requests and each saves its own result.
     * The callback fires on the main thread through onPostExecute or onCancelled.
     */
    public void requestParameters(WACallback callback) {
        new ParameterFetchTask(callback).execute();
    }

    /**
     * Returns "" before initialize. Afterwards it returns the URL that saveParameter stored most
     * recently, which is "" when the server sent none.
     */
    public String getUserAgreementUrl() {
        if (prefHelper == null) {
            return "";
        }
        return prefHelper.getString("wa_sdk_user_agreement_url", "");
    }

    /**
     * Blocks on network I/O on the calling thread, so it must not run on the main thread;
     * ParameterFetchTask calls it from doInBackground. It never returns null. Network or JSON
     * failures come back as code 400 with the exception text, a body code other than 200 is passed
     * through unchanged, and the cache is written only when the body code is 200.
     */
    public WAParameterResult requestRemoteParameter() {

        WAParameterResult onlineParameter = new WAParameterResult();

        // Signature source: app credentials, client info, SDK version, platform and channel
        StringBuilder sign = new StringBuilder();
        // The app key only goes into the signature; it is never put in the request parameters. The
        // server must build the same concatenation in this exact order to check osign.
        sign.append(WASdkProperties.getInstance().getSdkAppId());
        sign.append(WASdkProperties.getInstance().getSdkAppKey());
        sign.append(WASdkProperties.getInstance().getClientId());
        sign.append(WASdkProperties.getInstance().getOS());
        sign.append(WASdkVersion.SDK_VER);
        // The two "android" appends match the sdkType and runPlatform values below and must keep
        // this order.
        sign.append("android");
        sign.append("android");
        sign.append(WASdkProperties.getInstance().getChannel());
        LogUtil.v(LogTags.TAG, "WASdkOnlineParameter--sign string:" + sign.toString());

        // Stays null if MD5 is unavailable, and the request then goes out with a null osign
        // instead of failing here.
        String osign = null;

        try {
            osign = WAUtil.getMD5Hex(sign.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        LogUtil.v(LogTags.TAG, "WASdkOnlineParameter--sign:" + osign);

        // A TreeMap iterates its keys alphabetically, so the parameters come out as appId,
        // clientId, cpsChannel, os, osign, runPlatform, sdkType, sdkVer, whatever order they were
        // put in.
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("appId", WASdkProperties.getInstance().getSdkAppId());
        params.put("clientId", WASdkProperties.getInstance().getClientId());
        params.put("os", WASdkProperties.getInstance().getOS());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("cpsChannel", WASdkProperties.getInstance().getChannel());
        params.put("sdkType", "android");
        params.put("runPlatform", "android");
        params.put("osign", osign);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v3/config/client.do", params);
            String response = httpResult.getResponseData();
            // There are two levels of status. The HTTP code decides which branch parses the body,
            // and the "code" field inside the JSON decides whether the configuration is accepted.
            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                onlineParameter.setCode(code);
                onlineParameter.setMessage(jsonObject.optString("msg"));
                // When the body code is not 200, the result keeps that code and message, so the
                // callback's onError sees the server's own code and the cache is left untouched.
                if (200 == code) {
                    // optString without a fallback yields "" for a missing key, so absent string
                    // fields are stored as empty strings rather than null.
                    onlineParameter.setFbSecretKey(jsonObject.optString("fbSecretKey"));
                    onlineParameter.setAfadAppKey(jsonObject.optString("afadAppKey"));
                    onlineParameter.setAfadChannelId(jsonObject.optString("afadChannelId"));
                    onlineParameter.setRycadChannelId(jsonObject.optString("rycadChannelId"));

                    onlineParameter.setEnableExtend(jsonObject.optBoolean("enableExtend"));
                    // Only an exact 1 turns hot patching on. For example, 0, 2 or a missing key
                    // all give false.
                    onlineParameter.setEnableHotPatch(1 == jsonObject.optInt("enableHotPatch", 0));
                    onlineParameter.setReorderLimitTime(jsonObject.optInt("reorderLimitTime", 3));
                    onlineParameter.setPaymentReportTime(jsonObject.optInt("paymentReportTime", 15));
                    // The server value is multiplied by 1000 before storing. For example, 90
                    // becomes 90000, the same number loadCachedParameter falls back to. A missing
                    // key gives 90000 * 1000 = 90000000.
                    onlineParameter.setHeartBeatTime(jsonObject.optInt("heartbeatIntervalTime", 90000) * 1000);

                    onlineParameter.setCpsDownloadUrl(jsonObject.optString("cpsDownloadUrl"));
                    onlineParameter.setEnableNewAccount(jsonObject.optInt("enableNewAccount", 1));
                    onlineParameter.setEnableChangeAccount(jsonObject.optInt("enableChangeAccount", 1));
                    onlineParameter.setIsTestDevice(jsonObject.optInt("isTestDevice", 0));
                    onlineParameter.setUploadPurchaseLog(jsonObject.optInt("uploadPurchaseLog", 0));
                    onlineParameter.setUserAgreementUrl(jsonObject.optString("userAgreementUrl", ""));
                    onlineParameter.setAdVideoCacheExpiredTime(jsonObject.optInt("adVideoCacheExpiredTime", 24));

                    // The cache count has a floor of 3. A server value of 1 or 0 is stored as 3,
                    // while 5 stays 5.
                    int adVideoCacheCount = jsonObject.optInt("adVideoCacheCount", 3);
                    onlineParameter.setAdVideoCacheCount(adVideoCacheCount >= 3 ? adVideoCacheCount : 3);

                    onlineParameter.setHwGamePublicKey(jsonObject.optString("hwGamePublicKey", ""));
                    onlineParameter.setHwPayRsaPublic(jsonObject.optString("hwPayRsaPublic", ""));
                    onlineParameter.setEnableBindAccount(jsonObject.optInt("enableBindAccount", 1));
                    onlineParameter.setEnableUnbindAccount(jsonObject.optInt("enableUnbindAccount", 1));
                    onlineParameter.setPrivacyUpdateTime(jsonObject.optString("privacyUpdateTime"));
                    onlineParameter.setPrivacyUrl(jsonObject.optString("privacyUrl"));
                    onlineParameter.setChildPrivacyUrl(jsonObject.optString("childPrivacyUrl"));
                    onlineParameter.setUserPolicyUrl(jsonObject.optString("userPolicyUrl"));
                    onlineParameter.setUserCenterStatusV2(jsonObject.optInt("userCenterStatusV2"));
                    // The has() checks skip the setter when the key is absent. The result then
                    // keeps WAParameterResult's own default, and saveParameter stores that
                    // default.
                    if(jsonObject.has("isOpenKefu")) {
                        onlineParameter.setIsOpenKefu(jsonObject.optInt("isOpenKefu"));
                    }
                    // The entrance id is read only together with isOpenKefuV2, so without that key
                    // the id is also left at its default.
                    if(jsonObject.has("isOpenKefuV2")) {
                        onlineParameter.setIsOpenKefuV2(jsonObject.optInt("isOpenKefuV2"));
                        onlineParameter.setKefuEntranceId(jsonObject.optString("kefuEntranceId"));
                    }
                    if(jsonObject.has("isOpenGameReview")) {
                        onlineParameter.setIsOpenGameReview(jsonObject.optInt("isOpenGameReview"));
                        onlineParameter.setKefuGameReviewEntranceId(jsonObject.optString("kefuGameReviewEntranceId"));
                    }
                    onlineParameter.setMobileCountry(jsonObject.optString("mobile_country", ""));
                    onlineParameter.setLoginRna(jsonObject.optInt("loginRna"));
                    onlineParameter.setPaymentRna(jsonObject.optInt("paymentRna"));
                    onlineParameter.setAutoGuestLogin(jsonObject.optInt("autoGuestLogin", 1));
                    onlineParameter.setGuestLoginBindAlert(jsonObject.optInt("guestLoginBindAlert", 0));
                    onlineParameter.setIsRechargeCenterPay(jsonObject.optInt("isRechargeCenterPay", 0));
                    onlineParameter.setRechargeCenterIcon(jsonObject.optString("rechargeCenterIcon", ""));
                    onlineParameter.setUnusualOrderReport(jsonObject.optInt("unusualOrderReport", 0));
                    onlineParameter.setIsOpenAccountDelete(jsonObject.optInt("isOpenAccountDelete", 0));
                    onlineParameter.setAccountDeleteBufferDays(jsonObject.optInt("accountDeleteBufferDays", 15));
                    onlineParameter.setDeletingAccountRemind(jsonObject.optInt("deletingAccountRemind", 0));
                    onlineParameter.setDeleteAccountProtocolURL(jsonObject.optString("deleteAccountProtocolURL", "https://cdn.sdk-vendor.example/privacy/cancellation_agreement_zh.html"));
                    onlineParameter.setOpenUrl(jsonObject.optString("openUrl", ""));
                    onlineParameter.setPlatformGameId(jsonObject.optString("platformGameId", ""));
                    onlineParameter.setFloatingPageUrl(jsonObject.optString("floatingPageUrl", ""));
                    onlineParameter.setFloatingPageDay(jsonObject.optInt("floatingPageDay", 0));
                    onlineParameter.setFloatingPageControl(jsonObject.optInt("floatingPageControl", 0));
                    onlineParameter.setFloatingPageAutoOpen(jsonObject.optInt("floatingPageAutoOpen", 0));
                    onlineParameter.setFloatingPageRefreshAutoOpen(jsonObject.optString("floatingPageRefreshAutoOpen", ""));
                    onlineParameter.setPlatformPackageType(jsonObject.optInt("platformPackageType", 0));
                    onlineParameter.setPlatformLoginUrl(jsonObject.optString("platformLoginUrl", ""));
                    onlineParameter.setIsOpenEventSend(jsonObject.optInt("isOpenEventSend", 0));
                    // Saving happens only on this path, and it runs on whatever thread called
                    // requestRemoteParameter.
                    saveParameter(onlineParameter);
                }
            } else {
                // An error body that is not JSON throws JSONException here, and the catch below
                // turns it into code 400 carrying the exception text instead of this message.
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // The result is forced to 400 whatever the HTTP status was, and the body's own
                // code is kept only in the message text. For example, HTTP 500 with body code 1001
                // gives code 400 and "Http request error: 1001--...".
                onlineParameter.setCode(400);
                onlineParameter.setMessage("Http request error: " + code + "--" + msg);
            }

        } catch (IOException | JSONException e) {
            onlineParameter.setCode(400);
            onlineParameter.setMessage(e.toString());
            e.printStackTrace();
        }

        return onlineParameter;
    }

    /**
     * Assumes initialize has already set prefHelper. Every field goes into the "wa_sdk_config"
     * preferences under a fixed key, and loadCachedParameter reads the same keys back, so any key
     * renamed here must be renamed there too.
     */
    private void saveParameter(final WAParameterResult result) {

        // Set before the preference writes so that getClientParameter returns the fresh values
        // right away rather than rebuilding from the cache.
        WASdkOnlineParameter.this.result = result;

        this.prefHelper.saveString("wa_sdk_fb_secret_key", result.getFbSecretKey());

        this.prefHelper.saveBoolean("wa_sdk_enable_extend", result.isEnableExtend());
        this.prefHelper.saveBoolean("wa_sdk_enable_patch", result.isEnableHotPatch());
        this.prefHelper.saveInt("wa_sdk_pay_order_delay", result.getReorderLimitTime());
        this.prefHelper.saveInt("wa_sdk_payment_report_time", result.getPaymentReportTime());
        this.prefHelper.saveInt("wa_sdk_track_heartbeat_time", result.getHeartBeatTime());

        // The channel is part of the key, so each channel keeps its own download URL and
        // loadCachedParameter must build the same suffix to find it.
        this.prefHelper.saveString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), result.getCpsDownloadUrl());

        this.prefHelper.saveInt("wa_sdk_am_new_account_switch", result.getEnableNewAccount());
        this.prefHelper.saveInt("wa_sdk_am_change_account_switch", result.getEnableChangeAccount());
        this.prefHelper.saveInt("wa_sdk_is_test_device", result.getIsTestDevice());
        this.prefHelper.saveInt("wa_sdk_upload_purchase_log", result.getUploadPurchaseLog());
        // The isEmpty checks turn null or empty URLs into "", so the stored value is never null
        // for these keys.
        this.prefHelper.saveString("wa_sdk_user_agreement_url", StringUtil.isEmpty(result.getUserAgreementUrl()) ? "" : result.getUserAgreementUrl());
        this.prefHelper.saveInt("wa_sdk_ad_video_cache_expired_time", result.getAdVideoCacheExpiredTime());
        this.prefHelper.saveInt("wa_sdk_ad_video_cache_count", result.getAdVideoCacheCount());
        this.prefHelper.saveInt("wa_sdk_enable_bind_account", result.getEnableBindAccount());
        this.prefHelper.saveInt("wa_sdk_enable_unbind_account", result.getEnableUnbindAccount());

        this.prefHelper.saveString("online_privacy_and_cookie_policy", StringUtil.isEmpty(result.getPrivacyUrl()) ? "" : result.getPrivacyUrl());
        this.prefHelper.saveString("online_user_policy_url", StringUtil.isEmpty(result.getUserPolicyUrl()) ? "" : result.getUserPolicyUrl());
        this.prefHelper.saveString("online_child_policy_url", StringUtil.isEmpty(result.getChildPrivacyUrl()) ? "" : result.getChildPrivacyUrl());
        this.prefHelper.saveString("online_privacy_and_cookie_policy_time", !StringUtil.isEmpty(result.getPrivacyUpdateTime()) ? result.getPrivacyUpdateTime() : "");

        // online config userCenterStatusV2
        this.prefHelper.saveInt("wa_sdk_user_center_status", result.getUserCenterStatusV2());
        // online config isOpenKefu
        this.prefHelper.saveInt("wa_sdk_customer_service_switch", result.getIsOpenKefu());
        // online config isOpenKefuV2
        this.prefHelper.saveInt("wa_sdk_customer_service_switch_v2", result.getIsOpenKefuV2());
        // The entrance ids and mobile country are saved as given, without the empty-string
        // normalisation used for the URLs above.
        this.prefHelper.saveString("wa_sdk_customer_service_entrance_id", result.getKefuEntranceId());
        //online config isOpenGameReview
        this.prefHelper.saveInt("wa_sdk_game_review_switch", result.getIsOpenGameReview());
        this.prefHelper.saveString("wa_sdk_game_review_kefu_entrance_id", result.getKefuGameReviewEntranceId());
        this.prefHelper.saveString("wa_sdk_mobile_country", result.getMobileCountry());

        // online config  loginRna, paymentRna, autoGuestLogin, guestLoginBindAlert
        this.prefHelper.saveInt("sp_key_login_real_name_auth_switch", result.getLoginRna());
        this.prefHelper.saveInt("sp_key_payment_real_name_auth_switch", result.getPaymentRna());
        this.prefHelper.saveInt("sp_key_anonymous_auto_login_switch", result.getAutoGuestLogin());
        this.prefHelper.saveInt("sp_key_anonymous_login_bind_alert_switch", result.getGuestLoginBindAlert());

        this.prefHelper.saveInt("sp_key_is_recharge_center_pay", result.getIsRechargeCenterPay());
        this.prefHelper.saveString("sp_key_recharge_center_icon", result.getRechargeCenterIcon());
        this.prefHelper.saveInt("sp_key_unusual_order_report", result.getUnusualOrderReport());

        this.prefHelper.saveInt("sp_key_is_open_account_delete", result.getIsOpenAccountDelete());
        this.prefHelper.saveInt("sp_key_account_delete_buffer_days", result.getAccountDeleteBufferDays());
        this.prefHelper.saveInt("sp_key_deleting_account_remind", result.getDeletingAccountRemind());
        this.prefHelper.saveString("sp_key_delete_account_protocol_url", result.getDeleteAccountProtocolURL());
        this.prefHelper.saveString("sp_key_open_url", result.getOpenUrl());
        this.prefHelper.saveString("sp_key_platform_game_id", result.getPlatformGameId());
        this.prefHelper.saveString("sp_key_floating_page_url", result.getFloatingPageUrl());
        this.prefHelper.saveInt("sp_key_floating_page_day", result.getFloatingPageDay());
        this.prefHelper.saveInt("sp_key_floating_page_control", result.getFloatingPageControl());
        this.prefHelper.saveInt("sp_key_floating_page_auto_open", result.getFloatingPageAutoOpen());
        this.prefHelper.saveString("sp_key_floating_page_refresh_auto_open", result.getFloatingPageRefreshAutoOpen());
        this.prefHelper.saveInt("sp_key_platform_package_type", result.getPlatformPackageType());
        this.prefHelper.saveString("sp_key_platform_login_url", result.getPlatformLoginUrl());
        this.prefHelper.saveInt("sp_key_is_open_event_send", result.getIsOpenEventSend());

        // These two keys go to WASdkProperties, not to preferences, and only when non-empty. An
        // empty value from the server therefore leaves any earlier property in place.
        if (!StringUtil.isEmpty(result.getHwGamePublicKey())) {
            WASdkProperties.getInstance().addProperty("hwGamePublicKey", result.getHwGamePublicKey());
        }
        if (!StringUtil.isEmpty(result.getHwPayRsaPublic())) {
            WASdkProperties.getInstance().addProperty("hwPayRsaPublic", result.getHwPayRsaPublic());
        }

        // Posted to the main looper so WACoreProxy.setDebugMode runs on the UI thread even though
        // this method runs on a worker thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A debug mode that is already on is never overridden. Otherwise an isTestDevice
                // of 1 switches it on and any other value switches it off.
                if (!WASdkProperties.getInstance().isDebugMode()) {
                    WACoreProxy.setDebugMode(result.getIsTestDevice() == 1);
                }
            }
        });
    }

    /**
     * Returns null before initialize. Otherwise it rebuilds a result purely from stored values and
     * the fallbacks given here, without any network call.
     */
    private WAParameterResult loadCachedParameter() {
        if (!isInit) {
            return null;
        }

        WAParameterResult result = new WAParameterResult();

        result.setFbSecretKey(prefHelper.getString("wa_sdk_fb_secret_key",""));

        // Some fallbacks differ from the parse defaults in requestRemoteParameter. Extend and hot
        // patch default to true here but false when the key is missing from a reply, and reorder
        // and report times fall back to 0 here instead of 3 and 15.
        result.setEnableExtend(prefHelper.getBoolean("wa_sdk_enable_extend", true));
        result.setEnableHotPatch(prefHelper.getBoolean("wa_sdk_enable_patch", true));
        result.setReorderLimitTime(prefHelper.getInt("wa_sdk_pay_order_delay", 0));
        result.setPaymentReportTime(prefHelper.getInt("wa_sdk_payment_report_time", 0));
        // The 90000 fallback equals the value saved for a server heartbeat of 90 after the 1000
        // multiplier.
        result.setHeartBeatTime(prefHelper.getInt("wa_sdk_track_heartbeat_time", 90000));

        // Uses the current channel, so values saved under a different channel are not found and ""
        // is returned.
        result.setCpsDownloadUrl(prefHelper.getString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), ""));

        result.setEnableNewAccount(prefHelper.getInt("wa_sdk_am_new_account_switch", 1));
        result.setEnableChangeAccount(prefHelper.getInt("wa_sdk_am_change_account_switch", 1));
        result.setIsTestDevice(prefHelper.getInt("wa_sdk_is_test_device", 0));
        result.setUploadPurchaseLog(prefHelper.getInt("wa_sdk_upload_purchase_log", 0));
        result.setUserAgreementUrl(prefHelper.getString("wa_sdk_user_agreement_url", ""));
        result.setAdVideoCacheExpiredTime(prefHelper.getInt("wa_sdk_ad_video_cache_expired_time", 24));
        result.setAdVideoCacheCount(prefHelper.getInt("wa_sdk_ad_video_cache_count", 3));

        // These two values come from WASdkProperties, where saveParameter puts them, rather than
        // from preferences.
        result.setHwGamePublicKey(WASdkProperties.getInstance().getProperty("hwGamePublicKey"));
        result.setHwPayRsaPublic(WASdkProperties.getInstance().getProperty("hwPayRsaPublic"));
        result.setEnableBindAccount(prefHelper.getInt("wa_sdk_enable_bind_account", 1));
        result.setEnableUnbindAccount(prefHelper.getInt("wa_sdk_enable_unbind_account", 1));

        // load userCenterStatusV2
        result.setUserCenterStatusV2(prefHelper.getInt("wa_sdk_user_center_status", 0));
        // load isOpenKefu
        result.setIsOpenKefu(prefHelper.getInt("wa_sdk_customer_service_switch", 0));
        result.setIsOpenKefuV2(prefHelper.getInt("wa_sdk_customer_service_switch_v2", 0));
        result.setKefuEntranceId(prefHelper.getString("wa_sdk_customer_service_entrance_id",""));
        //load isOpenGameReview
        result.setIsOpenGameReview(prefHelper.getInt("wa_sdk_game_review_switch", 0));
        result.setKefuGameReviewEntranceId(prefHelper.getString("wa_sdk_game_review_kefu_entrance_id",""));
        result.setMobileCountry(prefHelper.getString("wa_sdk_mobile_country",""));

        result.setLoginRna(prefHelper.getInt("sp_key_login_real_name_auth_switch", 0));
        result.setPaymentRna(prefHelper.getInt("sp_key_payment_real_name_auth_switch", 0));
        result.setAutoGuestLogin(prefHelper.getInt("sp_key_anonymous_auto_login_switch", 1));
        result.setGuestLoginBindAlert(prefHelper.getInt("sp_key_anonymous_login_bind_alert_switch", 0));
        result.setIsRechargeCenterPay(prefHelper.getInt("sp_key_is_recharge_center_pay", 0));
        result.setRechargeCenterIcon(prefHelper.getString("sp_key_recharge_center_icon", ""));
        result.setUnusualOrderReport(prefHelper.getInt("sp_key_unusual_order_report", 0));
        result.setIsOpenAccountDelete(prefHelper.getInt("sp_key_is_open_account_delete", 0));
        result.setAccountDeleteBufferDays(prefHelper.getInt("sp_key_account_delete_buffer_days", 15));
        result.setDeletingAccountRemind(prefHelper.getInt("sp_key_deleting_account_remind", 0));
        result.setDeleteAccountProtocolURL(prefHelper.getString("sp_key_delete_account_protocol_url", "https://cdn.sdk-vendor.example/privacy/cancellation_agreement_zh.html"));
        result.setOpenUrl(prefHelper.getString("sp_key_open_url", ""));
        result.setPlatformGameId(prefHelper.getString("sp_key_platform_game_id", ""));
        result.setFloatingPageUrl(prefHelper.getString("sp_key_floating_page_url", ""));
        result.setFloatingPageDay(prefHelper.getInt("sp_key_floating_page_day", 0));
        result.setFloatingPageControl(prefHelper.getInt("sp_key_floating_page_control", 0));
        result.setFloatingPageAutoOpen(prefHelper.getInt("sp_key_floating_page_auto_open", 0));
        result.setFloatingPageRefreshAutoOpen(prefHelper.getString("sp_key_floating_page_refresh_auto_open", ""));
        result.setPlatformPackageType(prefHelper.getInt("sp_key_platform_package_type", 0));
        result.setPlatformLoginUrl(prefHelper.getString("sp_key_platform_login_url", ""));
        result.setIsOpenEventSend(prefHelper.getInt("sp_key_is_open_event_send", 0));
        return result;
    }


    /**
     * If initialize has not run, loadCachedParameter returns null and result stays null, so a
     * later call tries the cache again instead of keeping the miss.
     */
    public WAParameterResult getClientParameter() {
        if (result == null) {
            result = loadCachedParameter();
        }

        return result;
    }

    /**
     * An inner class, so doInBackground and deliverResult reach the outer instance's
     * requestRemoteParameter. The callback may be null, and every use checks it.
     */
    private class ParameterFetchTask extends AsyncTask<Object, Void, WAParameterResult> {

        private WACallback callback;

        public ParameterFetchTask(WACallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAParameterResult doInBackground(Object... params) {
            // Runs on the AsyncTask worker thread, which is what lets the blocking HTTP call and
            // the preference writes in saveParameter happen off the main thread.
            return requestRemoteParameter();
        }

        @Override
        protected void onPostExecute(WAParameterResult parameterResult) {
            // Runs on the main thread, so callback methods are invoked there.
            deliverResult(parameterResult);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute once the task is cancelled. The
            // callback then gets onCancel and never onSuccess or onError.
            super.onCancelled();

            if (callback != null) {
                callback.onCancel();
            }
        }

        /**
         * requestRemoteParameter never returns null, so result.getCode() is always safe here. Only
         * code 200 counts as success; 400 from transport or parse errors and any other server code
         * go to onError together with the whole result.
         */
        protected void deliverResult(WAParameterResult result) {
            super.onPostExecute(result);

            // Guards against reporting a result if the task was cancelled before delivery.
            if (isCancelled()) {
                return;
            }

            if (result.getCode() != 200) {
                if (callback != null) {
                    callback.onError(result.getCode(), result.getMessage(), result, null);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(result.getCode(), result.getMessage(), result);
                }
                // Purchase logs are uploaded only after a successful fetch, and this happens even
                // when the callback is null.
                PurchaseLogger.getInstance().tryUploadLogs();
            }
        }
    }
}
