/*
 * Core SDK implementation of WAICore. initialize() sets the version tag and then starts crash
 * handling, logging, tracking, login, accounts, invite rewards, install referrer reporting and the
 * floating web view in a fixed order. Online parameters load either through a callback or by a
 * blocking request. A client ID is derived once from the Android ID or a device fingerprint and
 * cached in the "wa_sdk_config" preferences, and the open, privacy and policy-time values read
 * from that same store feed the WebPayDialog pages.
 */
package com.wa.sdk.wa.core;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.CrashHandler;
import com.wa.sdk.wa.FloatingWebManager;
import com.wa.sdk.wa.InstallReferrerHelper;
import com.wa.sdk.wa.InviteRewardManager;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.WebPayDialog;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.track.TrackDispatcher;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.WASdkLogin;

import java.security.NoSuchAlgorithmException;

public class WASdkCore extends WAICore {

    @Override
    public void initialize(Activity activityContext) {
        // The version must be set before TAG, which embeds it, and both come before the other
        // components start logging.
        WASdkVersion.SDK_VER = "4.3.0_WINGA4.3.0";
        LogTags.TAG = "WASDK_" + WASdkVersion.SDK_VER;

        CrashHandler.getInstance().install(activityContext);

        // 初始化本地Log输出
        WALogcat.getInstance().init(activityContext);
        // 初始化数据跟踪
        TrackDispatcher.getInstance().init(activityContext);
        // 初始化登录
        WASdkLogin.getInstance().initialize(activityContext);
        // 初始化帐号管理器
        AccountManager.getInstance().initialize(activityContext);
        // 初始化邀请回馈管理类
        InviteRewardManager.getInstance().init(activityContext);
        // 按调试模式设置本地日志输出
        WALogcat.getInstance().setAutoAttach(WASdkProperties.getInstance().isDebugMode());
        // 上报InstallReferrer;
        InstallReferrerHelper.getInstance().requestReferrer(activityContext);
        // 初始化悬浮球
        FloatingWebManager.getInstance().init(activityContext);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void loadParameterAsync(Context context, final WACallback<Void> callback) {

        // The helper is initialized before the request is sent.
        WASdkOnlineParameter.getInstance().initialize(context);

        // Adapts the parameter callback to the caller's Void callback, forwarding event id and
        // description but dropping the parameter result; a null caller callback is allowed.
        WASdkOnlineParameter.getInstance().requestParameters(new WACallback<WAParameterResult>() {
            @Override
            public void onSuccess(int eventId, String des, WAParameterResult result) {
                if (callback != null) {
                    callback.onSuccess(eventId, des, null);
                }
            }

            @Override
            public void onError(int eventId, String des, WAParameterResult result, Throwable throwable) {
                if (callback != null) {
                    callback.onError(eventId, des, null, throwable);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    @Override
    public boolean loadOnlineParameterAndWaite() {
        WASdkOnlineParameter wasdkOnlineParameter = WASdkOnlineParameter.getInstance();
        // Blocks until the remote request returns; only a code of exactly 200 counts as success,
        // and any other code gives false.
        final WAParameterResult paramsResult = wasdkOnlineParameter.requestRemoteParameter();
        return (200 == paramsResult.getCode());
    }

    /**
     * Hashes two groups of device properties with MD5 and joins hex characters 8 to 23 of each, so
     * two 32-character digests yield a 32-character ID. If MD5 is unavailable it returns "".
     */
    private String buildFallbackClientId(Context context) {
        String build1 = WAUtil.getClientOsVersion() + WAUtil.getClientOsVersionName();
        String build2 = WAUtil.getClientBoard() + WAUtil.getClientDevice() + WAUtil.getClientBuildId() + WAUtil.getClientBrand() + WAUtil.getClientModel();
        String build3 = WAUtil.getStorageSize(context);
        long build4 = WAUtil.getClientBuildTime();
        String build5 = WAUtil.getCurrentCountryCode();
        String build6 = WAUtil.getCurrentLanguage(context);
        String build7 = WAUtil.getDeviceName();
        String build8 = WAUtil.getSimOperator(context);
        try {
            String md5Result1 = WAUtil.getMD5Hex(build1 + build2 + build3);
            // build4 is a long, but adding the String build5 to it makes the whole expression
            // string concatenation, not arithmetic.
            String md5Result2 = WAUtil.getMD5Hex(build4 + build5 + build6 + build7 + build8);
            String result = md5Result1.substring(8, 24) + md5Result2.substring(8, 24);
            return result;
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }
        return "";
    }

    @Override
    public String getClientId(Context context) {

        WASharedPrefHelper prefferencesHelp = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // A non-empty stored value is returned as is, so the ID stays the same across calls and
        // restarts.
        String clientId = prefferencesHelp.getString("wa_sdk_client_id", "");
        if (!StringUtil.isEmpty(clientId)) {// 如果被初始化过，则直接返回
            return clientId;
        }
        String androidId = WAUtil.getAndroidId(context);
        try {
            // This fixed Android ID value is treated the same as an empty one and sends the code
            // to the fingerprint fallback.
            if ("9774d56d682e549c".equals(androidId) || StringUtil.isEmpty(androidId)) {
                clientId = buildFallbackClientId(context);
            } else {
                clientId = WAUtil.getMD5Hex(androidId);
            }
        } catch (NoSuchAlgorithmException e) {
            clientId = buildFallbackClientId(context);
        }
        // Saved even when the fallback gave "", in which case the next call finds no cached ID and
        // computes it again.
        prefferencesHelp.saveString("wa_sdk_client_id", clientId);
        return clientId;
    }

    @Override
    public void setDebugMode(boolean debug) {
        WALogcat.getInstance().setAutoAttach(debug);
    }

    @Override
    public void reportInstallCampaign(final Context context) {
        CampaignHelper.getInstance().start(context);
    }

    @Override
    public void showOpenUrl(Context context, WACallback<WAResult> waCallback) {
        String tempOpenUrl = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config").getString("sp_key_open_url", "");
        // A missing key reads as "", so an unset URL ends in error 400.
        if (tempOpenUrl.isEmpty()) {
            waCallback.onError(400, "OpenUrl is empty!", null, null);
        } else {
            String tempUid = WASdkProperties.getInstance().getUserId();
            // Adds uid as a new query when the URL has no "?", and as an extra parameter
            // otherwise, e.g. "page" becomes "page?uid=42" and "page?a=1" becomes
            // "page?a=1&uid=42".
            int tempInt = tempOpenUrl.indexOf("?");
            if (tempInt != -1) {
                tempOpenUrl += "&uid=" + tempUid;
            } else {
                tempOpenUrl += "?uid=" + tempUid;
            }
            LogUtil.d("WA_INTERFACE_4.3.0", "ShowOpenUrl:" + tempOpenUrl);
            WebPayDialog webPayDialog = new WebPayDialog(context);
            webPayDialog.setCancelCallback(null);
            webPayDialog.loadPage("", tempOpenUrl);
            // Success is reported as soon as loading starts, not when the dialog closes, since the
            // dialog gets no cancel callback.
            waCallback.onSuccess(200, "Success", null);
        }
    }

    @Override
    public void exitGame(Activity activityContext, WACallback<WAResult> waCallback) {
        // The base exit logic runs first; the caller is then told of success with a 200 result.
        super.exitGame(activityContext, waCallback);
        if (null != waCallback) {
            waCallback.onSuccess(200, "success", new WAResult<>(200, "success"));
        }
    }

    @Override
    public String getPrivacyUrl(Context context) {
        WASharedPrefHelper preferHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        // Returns "" when no policy URL has been stored.
        String privacyUrl = preferHelper.getString("online_privacy_and_cookie_policy", "");
        return privacyUrl;
    }

    @Override
    public String getPrivacyUpdateTime(Context context) {
        WASharedPrefHelper preferHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        String timeoutStr = preferHelper.getString("online_privacy_and_cookie_policy_time", "");
        return timeoutStr;
    }

    @Override
    public void showPrivacyUI(Context context, WACallback<WAResult> waCallback) {
        WebPayDialog webPayDialog = new WebPayDialog(context);
        // Unlike showOpenUrl, the caller's callback is given to the dialog as its cancel callback
        // instead of being called here.
        webPayDialog.setCancelCallback(waCallback);
        // The title comes from a string resource; the URL may be "" when none is stored.
        webPayDialog.loadPage(context.getString(R.string.privacy_and_cookie_policy), getPrivacyUrl(context));
    }
}
