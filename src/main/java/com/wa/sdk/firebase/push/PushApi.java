/*
 * Receives Firebase Cloud Messaging data messages, shows them as local notifications and reports
 * their delivery and opening to the SDK server, along with the device token. A single lazily
 * created instance holds all state: the shared-preference stores, the initialized and
 * refreshingToken flags, and the counter used for notification ids. The token path is
 * onDeviceTokenRefresh or init's Firebase token fetch, then refreshToken, which sets the uploaded
 * flag. The message path is onMessageReceived, then showNotification, then
 * sendNotificationReceipt; a tap leads to confirmOpenedNotification. Failed receipts are cached in
 * preferences and re-sent through the main-thread handler, or from checkReceiptCache on the next
 * init.
 */
package com.wa.sdk.firebase.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.FirebaseResult;
import com.wa.sdk.firebase.SdkLogTag;
import com.wa.sdk.firebase.SdkVersion;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the push state for the whole process. The GoogleApiClient callbacks below are implemented
 * with empty bodies.
 */
public final class PushApi implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final int googleServiceRequestCode = WACallbackManagerImpl
            .RequestCodeOffset.GoogleServiceError.toRequestCode();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PushApi instance = null;

    /**
     * Holds the application context, never an activity, so the singleton does not keep a screen
     * alive.
     */
    private WeakReference contextRef;
    private boolean initialized = false;
    private boolean refreshingToken = false;

    /**
     * Preference store "wa_sdk_push_config" with the keys "wa_sdk_push_device_token" and
     * "wa_sdk_token_uploaded". It is created by init or by onDeviceTokenRefresh, whichever runs
     * first.
     */
    private WASharedPrefHelper configPrefs = null;
    /**
     * Both receipt caches are keyed by message id. Each value is a JSON string with messageId,
     * times and, for opened receipts, actionType. They stay null until init runs, and while null
     * the retry methods do nothing.
     */
    private WASharedPrefHelper receiveReceiptCache = null;
    private WASharedPrefHelper openedReceiptCache = null;
    /**
     * Retry runnables are posted on the main looper. They only queue the network work back onto
     * WAExecutor, so the main thread never waits on a request.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean loggedIn = false;
    private boolean busy = false;
    private boolean paused = false;

    /**
     * Serves as both the PendingIntent request code and the notification id. It starts at 0 in
     * each new process and is raised only after notify.
     */
    private int requestCounter = 0;

    private PushApi() {
    }

    /**
     * The class lock makes concurrent first calls share one instance.
     */
    public static PushApi getInstance() {
        synchronized (PushApi.class) {
            if (instance == null) {
                instance = new PushApi();
            }
            return instance;
        }
    }

    /**
     * Returns "" until init has run, even if a token was already saved by onDeviceTokenRefresh.
     */
    public String getDeviceToken() {
        if (!initialized) {
            return "";
        }
        return configPrefs.getString("wa_sdk_push_device_token", "");
    }

    /**
     * Does not call init itself. If init has not run yet, the receipt is still sent once, but a
     * failure is not cached because the receipt cache is null.
     */
    void onMessageReceived(Context context, RemoteMessage message) {
        LogUtil.d(SdkLogTag.logTag, "WAPushApi onMessageReceived");
        if (message == null) {
            return;
        }

        Map data = message.getData();
        if (data == null || data.isEmpty()) {
            LogUtil.e(SdkLogTag.logTag, "Parse message error: Message data payload is empty");
            return;
        }
        LogUtil.d(SdkLogTag.logTag, "Message data payload: " + data.toString());
        // Only payloads whose msgSource is exactly "WA" are shown. A missing key gives null and
        // the message is dropped.
        String msgSource = (String) data.get("msgSource");
        if (!"WA".equals(msgSource)) {
            LogUtil.e(SdkLogTag.logTag,
                    "Message source only support WA, payload:" + data.toString());
            return;
        }

        String title = (String) data.get("title");
        String body = (String) data.get("content");
        String msgId = (String) data.get("msgId");
        String icon = (String) data.get("icon");
        String alertType = (String) data.get("alertType");
        String extInfo = (String) data.get("extInfo");
        // Each key of the extInfo JSON object is copied into the data map as a string and
        // overwrites any key of the same name. For example, extInfo {"actionType":"5"} replaces a
        // top-level actionType. Malformed JSON only logs and leaves the map as it was.
        if (!StringUtil.isEmpty(extInfo)) {
            try {
                JSONObject extJson = new JSONObject(extInfo);
                Iterator<String> keys = extJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    data.put(key, extJson.optString(key, ""));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // needReceipt is true here, so a delivery receipt is sent unless showNotification returns
        // early or the action type is 5.
        showNotification(context, message.getFrom(), msgId, message.getSentTime(),
                message.getCollapseKey(), title, body, icon, alertType, data,
                true);
    }

    /**
     * An empty token changes nothing. Otherwise the token is saved with the uploaded flag cleared
     * before any upload, so a failed or skipped upload leaves it marked as not yet sent.
     */
    void onDeviceTokenRefresh(Context context, String token) {
        LogUtil.d(SdkLogTag.logTag, "WAPushApi----onDeviceTokenRefresh, token=" + token);
        if (StringUtil.isEmpty(token)) {
            return;
        }

        // configPrefs is created here because Firebase can deliver a new token before init has
        // run.
        if (configPrefs == null) {
            configPrefs = WASharedPrefHelper.newInstance(context, "wa_sdk_push_config");
        }
        configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
        configPrefs.saveString("wa_sdk_push_device_token", token);

        // While an upload is in flight the new token is only stored. The login observer later
        // sends whatever token is stored.
        if (!refreshingToken) {
            refreshToken(token);
        }
    }

    /**
     * Builds the signed open-confirmation request and posts it on WAExecutor. The result is handed
     * to retryOpenedReceipt, which caches or clears the entry. times is the attempt count carried
     * through the retry cache: it is 1 when restored from a cache entry that has no count.
     */
    void confirmOpenedNotification(final Context context, final String messageId,
                                   final String actionType, final int times) {
        // Running init first makes sure openedReceiptCache exists, so a failed confirmation can be
        // cached and retried.
        if (!initialized) {
            init(context);
        }

        final String msgId = messageId;
        final String action = actionType;
        // Device queries and the HTTP post run on WAExecutor, away from the calling thread.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                String versionName = "";
                try {
                    versionName = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 1).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String language = WAUtil.getCurrentLanguage(context);
                String operatorName = ((TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
                NetworkInfo info = WANetworkManager.getInstance().getCurrentNetwork();
                // Network class sent as "wifi": 0 when there is no current network, 1 for Wi-Fi,
                // and 2 for any other network type.
                int isWifi = 0;
                if (info == null) {
                    isWifi = 0;
                } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                    isWifi = 1;
                } else {
                    isWifi = 2;
                }
                // Empty unless the GOOGLE CORE component is supported and available.
                String advertisingId = getAdvertisingId(context);
                String channel = WASdkProperties.getInstance().getChannel();

                // The sign input is the app id and key, the SDK version, the ids and then the
                // request fields, joined in a fixed order with no separators. Changing the order
                // or adding a field changes the MD5. The literal 0 and the empty strings take the
                // places of the deeplinkType, deeplink, idfa and idfv values sent below.
                String splicingString = WASdkProperties.getInstance().getSdkAppId()
                        + WASdkProperties.getInstance().getSdkAppKey()
                        + SdkVersion.version
                        + WASdkProperties.getInstance().getClientId()
                        + WASdkProperties.getInstance().getUserId()
                        + msgId
                        + (StringUtil.isEmpty(action) ? "" : action)
                        + Build.VERSION.SDK_INT
                        + Build.VERSION.RELEASE
                        + versionName
                        + 0
                        + ""
                        + language
                        + operatorName
                        + isWifi
                        + WAUtil.getDeviceId(context)
                        + WAUtil.getMac(context)
                        + ""
                        + ""
                        + advertisingId
                        + WAUtil.getAndroidId(context)
                        + Build.MODEL
                        + WAUtil.getDeviceType()
                        + Build.MODEL;
                // The channel is added to the sign input only when it is also sent as cpsChannel,
                // so the two stay in step.
                if (!StringUtil.isEmpty(channel)) {
                    splicingString += channel;
                }
                splicingString += "";
                // If MD5 is unavailable the error is logged and osign is sent as null.
                String data = null;
                try {
                    data = WAUtil.getMD5Hex(splicingString);
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(SdkLogTag.logTag, "WAPushApi--Open notification get sign string " +
                            "failed: " + LogUtil.getStackTrace(e));
                }
                LogUtil.d(SdkLogTag.logTag, "WAPushApi--Open notification sign:" + data);
                // A TreeMap keeps the parameters ordered by key name.
                final Map<String, Object> params = new TreeMap<>();
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("sdkId", WASdkProperties.getInstance().getSdkId());
                params.put("sdkVer", SdkVersion.version);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("osVersion", WAUtil.getClientOsVersion());
                params.put("systemVersion", Build.VERSION.RELEASE);
                params.put("appVersion", versionName);
                params.put("msgId", msgId);
                params.put("actionType", StringUtil.isEmpty(action) ? "" : action);
                params.put("deeplinkType", 0);
                params.put("deeplink", "");
                params.put("language", WAUtil.getCurrentLanguage(context));
                params.put("carrier", operatorName);
                params.put("wifi", isWifi);
                params.put("imei", WAUtil.getDeviceId(context));
                params.put("mac", WAUtil.getMac(context));
                params.put("idfa", "");
                params.put("idfv", "");
                params.put("adsId", advertisingId);
                params.put("androidId", WAUtil.getAndroidId(context));
                params.put("deviceName", Build.MODEL);
                params.put("deviceType", WAUtil.getDeviceType());
                params.put("deviceBrand", Build.BRAND);
                params.put("model", Build.MODEL);
                if (!StringUtil.isEmpty(channel)) {
                    params.put("cpsChannel", channel);
                }
                params.put("extInfo", "");
                params.put("osign", data);

                // Posted to the SDK base URL plus the open-confirm path.
                String requestUrl = WASdkProperties.getInstance()
                        .getSdkRequestBaseUrl() + "/v1/push_message/open_message_confirm.do";
                try {
                    HttpResult<String> result = HttpRequest.httpPostRequest(SdkLogTag.logTag,
                            requestUrl, params);
                    int code = -1;
                    String msg = "null";
                    String respData = result.getResponseData();
                    LogUtil.d(SdkLogTag.logTag,
                            "WAPushApi--Open notification response data:" + respData);
                    // Success needs both an HTTP 200 and a body code of 200. Every other outcome,
                    // including a body that is not JSON, goes to retryOpenedReceipt as
                    // unconfirmed.
                    if (200 == result.getResponseCode()) {
                        JSONObject jsonObj = new JSONObject(respData);
                        code = jsonObj.optInt("code");
                        msg = jsonObj.optString("msg");
                        if (200 == code) {
                            LogUtil.i(SdkLogTag.logTag,
                                    "WAPushApi--Open notification request success: " + msg);
                            retryOpenedReceipt(context, true, msgId, action, times);
                        } else {
                            LogUtil.e(SdkLogTag.logTag,
                                    "WAPushApi--Open notification request error: " + msg);
                            retryOpenedReceipt(context, false, msgId, action, times);
                        }
                    } else {
                        // The error body is also parsed as JSON. If that fails, a JSONException is
                        // thrown and handled below as a failure.
                        JSONObject jsonObj = new JSONObject(respData);
                        code = jsonObj.optInt("code");
                        msg = jsonObj.optString("msg");
                        LogUtil.e(SdkLogTag.logTag,
                                "WAPushApi--Open notification error code: " + code +
                                        " message:" + msg);
                        retryOpenedReceipt(context, false, msgId, action, times);
                    }
                } catch (IOException e) {
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Open notification exception: " + LogUtil.getStackTrace(e));
                    // Network errors count as an unconfirmed attempt, so the entry is cached for
                    // retry while the device is online.
                    retryOpenedReceipt(context, false, msgId, action, times);
                } catch (JSONException e) {
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Open notification exception: " + LogUtil.getStackTrace(e));
                    retryOpenedReceipt(context, false, msgId, action, times);
                }
            }
        });
    }

    /**
     * Sends the delivery receipt for one message on WAExecutor. times is 0 for a new message and
     * is raised by retryReceivedReceipt on each cached retry.
     */
    void sendNotificationReceipt(final String messageId, final int times) {
        final String msgId = messageId;
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WAResult result = new FirebaseResult();

                // The sign is the MD5 hex of app id, app key, SDK version, client id, user id and
                // message id joined with no separators. For example, a message id "m1" is appended
                // last.
                String splicingString = WASdkProperties.getInstance().getSdkAppId()
                        + WASdkProperties.getInstance().getSdkAppKey()
                        + SdkVersion.version
                        + WASdkProperties.getInstance().getClientId()
                        + WASdkProperties.getInstance().getUserId()
                        + msgId;
                String data = null;
                try {
                    data = WAUtil.getMD5Hex(splicingString);
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Notification receipt get sign string failed: " +
                                    LogUtil.getStackTrace(e));
                }

                LogUtil.d(SdkLogTag.logTag, "WAPushApi--Notification receipt sign:" + data);
                // Parameters are ordered by key name, and osign carries the sign computed above.
                Map<String, Object> params = new TreeMap<>();
                params.put("sdkVer", SdkVersion.version);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("msgId", msgId);
                params.put("osign", data);

                String requestUrl = WASdkProperties.getInstance()
                        .getSdkRequestBaseUrl() + "/v1/push_message/send_receipt.do";
                try {
                    HttpResult<String> respResult = HttpRequest.httpPostRequest(SdkLogTag.logTag,
                            requestUrl, params);
                    String respData = respResult.getResponseData();
                    LogUtil.d(SdkLogTag.logTag,
                            "WAPushApi--Notification receipt response data:" + respData);

                    // Only HTTP 200 with body code 200 confirms the receipt. Every other outcome,
                    // including an exception, goes to retryReceivedReceipt as unconfirmed.
                    if (200 == respResult.getResponseCode()) {
                        JSONObject json = new JSONObject(respData);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        if (200 == code) {
                            result.setCode(200);
                            result.setMessage(msg);
                            retryReceivedReceipt(true, msgId, times);
                        } else {
                            result.setCode(400);
                           result.setMessage(msg == null ? "Notification receipt request error" : msg);
                            retryReceivedReceipt(false, msgId, times);
                        }
                    } else {
                        // A non-200 response body must still be JSON. Otherwise the JSONException
                        // handler below treats it as a failed attempt.
                        JSONObject json = new JSONObject(respData);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        result.setCode(400);
                        result.setMessage(msg == null ? "Notification receipt request error: " + code : msg);
                        retryReceivedReceipt(false, msgId, times);
                    }
                } catch (IOException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Notification receipt error: " + LogUtil.getStackTrace(e));
                    retryReceivedReceipt(false, msgId, times);
                } catch (JSONException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Notification receipt error: " + LogUtil.getStackTrace(e));
                    retryReceivedReceipt(false, msgId, times);
                }
            }
        });
    }

    /**
     * Performs its work only once per process. Later calls just refresh the context reference when
     * it has been cleared.
     */
    public void init(Context context) {
        if (initialized) {
            updateContextRef(context);
            return;
        }

        // Only the application context is kept, so passing an activity does not keep it alive.
        contextRef = new WeakReference<>(context.getApplicationContext());

        if (configPrefs == null) {
            configPrefs = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                    "wa_sdk_push_config");
        }
        // The receipt caches are created only here, which is why retries need init to have run.
        receiveReceiptCache = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                "wa_sdk_push_receive_receipt_cache");
        openedReceiptCache = WASharedPrefHelper.newInstance(context.getApplicationContext(),
                "wa_sdk_push_receive_opened_cache");

        // Login events re-upload the stored token. If the user component cannot be created, no
        // observer is registered and that path is lost.
        WAIUser userCom = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userCom != null) {
            userCom.registerUserObserver(userObserver);
        }

        // Set before the token fetch and the cache replay, so calls made from them see the
        // instance as ready.
        initialized = true;

        // A fresh token is fetched only when no token is stored and none is being uploaded. A
        // stored token that was never uploaded is left for the login observer to send.
        if (!refreshingToken && !configPrefs.getBoolean("wa_sdk_token_uploaded", false)
                && StringUtil.isEmpty(configPrefs.getString(
                        "wa_sdk_push_device_token", ""))) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                            if (!task.isSuccessful()) {
                                LogUtil.e(SdkLogTag.logTag, "Firebase Messaging::firebase token init failed:" +
                                        task.getException());
                                return;
                            }
                            // A successful task can still yield an empty token. In that case
                            // nothing is stored, and refreshToken just clears the in-flight flag.
                            String token = (String) task.getResult();
                            LogUtil.d(SdkLogTag.logTag,
                                    "Firebase Messaging::firebase token init success:" + token);
                            if (!StringUtil.isEmpty(token)) {
                                configPrefs.saveBoolean("wa_sdk_token_uploaded", false);
                                configPrefs.saveString("wa_sdk_push_device_token", token);
                            }
                            // Runs on the thread the Task listener is delivered on. The upload
                            // itself is queued onto WAExecutor.
                            refreshToken(token);
                        }
                    });
        }

        // Obtains the FirebaseAnalytics instance for this context.
        FirebaseAnalytics.getInstance(context);
        // Re-sends every receipt left cached by an earlier run, using each entry's stored attempt
        // count.
        checkReceiptCache(context);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Replays both caches. Each entry with a value is re-sent with its stored times, and entries
     * whose value is not JSON are deleted. Empty values are skipped but kept. Re-sending does not
     * remove an entry; only a confirmed or exhausted retry does.
     */
    private void checkReceiptCache(final Context context) {
        if (receiveReceiptCache != null) {
            Map<String, ?> cacheMap = receiveReceiptCache.getAll();
            if (cacheMap != null && !cacheMap.isEmpty()) {
                Set<String> cacheKeys = cacheMap.keySet();
                Iterator<String> it = cacheKeys.iterator();
                while (it.hasNext()) {
                    final String key = it.next();
                    String cacheData = (String) cacheMap.get(key);
                    if (!StringUtil.isEmpty(cacheData)) {
                        try {
                            JSONObject json = new JSONObject(cacheData);
                            String msgId = json.optString("messageId");
                            // Without a "times" key the replay counts as attempt 1.
                            int times = json.optInt("times", 1);
                            sendNotificationReceipt(msgId, times);
                        } catch (JSONException e) {
                            LogUtil.e(SdkLogTag.logTag,
                                    "WAPushApi--checkReceiptCache, Received receipt data parse error!");
                            // Removing a broken entry during iteration is safe here because the
                            // loop walks the map returned by getAll, not the store itself.
                            receiveReceiptCache.remove(key);
                        }
                    }
                }
            }
        }

        // Opened receipts are replayed through confirmOpenedNotification, which runs init again
        // but returns at once because the instance is already initialized.
        if (openedReceiptCache != null) {
            Map<String, ?> cacheMap = openedReceiptCache.getAll();
            if (cacheMap != null && !cacheMap.isEmpty()) {
                Set<String> cacheKeys = cacheMap.keySet();
                Iterator<String> it = cacheKeys.iterator();
                while (it.hasNext()) {
                    final String key = it.next();
                    String cacheData = (String) cacheMap.get(key);
                    if (!StringUtil.isEmpty(cacheData)) {
                        try {
                            JSONObject json = new JSONObject(cacheData);
                            String msgId = json.optString("messageId");
                            String actionType = json.optString("actionType");
                            int times = json.optInt("times", 1);
                            confirmOpenedNotification(context, msgId, actionType, times);
                        } catch (JSONException e) {
                            LogUtil.e(SdkLogTag.logTag,
                                    "WAPushApi--checkReceiptCache, Opened receipt data parse error!");
                            openedReceiptCache.remove(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns one data message into a system notification. An empty data map shows nothing and sends
     * no receipt.
     */
    private void showNotification(Context context, String from, String msgId,
                                  long sendTime, String collapseKey, String title, String content,
                                  String iconRes, String alertType, Map data, boolean needReceipt) {
        LogUtil.d(SdkLogTag.logTag, "WAPushApi" +
                "-showNotification, Id: " + msgId +
                "From: " + from +
                "\nTitle: " + title +
                "\nBody: " + content);

        // Nothing is shown for an empty data map, and no receipt is sent for it.
        if (data == null || data.isEmpty()) {
            return;
        }
        LogUtil.d(SdkLogTag.logTag, "WAPushApi" +
                "-Message data payload: " + data);

        // A missing or non-numeric actionType is treated as 2. For example, "abc" logs a parse
        // error and keeps 2.
        int actionType = 2;
        try {
            String actionTypeStr = (String) data.get("actionType");
            if (!StringUtil.isEmpty(actionTypeStr)) {
                actionType = Integer.valueOf(actionTypeStr);
            }
        } catch (NumberFormatException e) {
            LogUtil.d(SdkLogTag.logTag, "WAPushApi--Parse action type error");
        }

        // Action type 3 is a token check: it shows nothing and sends no receipt.
        if (3 == actionType) {
            LogUtil.d(SdkLogTag.logTag, "WAPushApi-" +
                    "Received a message witch verify firebase token");
            return;
        }

        // Action type 5 still shows the notification but sends no delivery receipt. An empty msgId
        // also skips the receipt.
        if (needReceipt && !StringUtil.isEmpty(msgId) &&
                5 != actionType) {
            sendNotificationReceipt(msgId, 0);
        }

        // The fixed keys are written first, so a data entry named from, msgId, sent_time or
        // collapse_key overwrites them in the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("msgId", msgId);
        bundle.putLong("sent_time", sendTime);
        bundle.putString("collapse_key", collapseKey);
        // Every data value is copied as a string, including the keys merged in from extInfo.
        Set<Map.Entry<String, String>> entries = data.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // The tap opens WAFirebaseClickActionActivity with the whole bundle as extras.
        Intent intent = new Intent(context, WAFirebaseClickActionActivity.class);
        intent.setAction("com.wa.sdk.push.intent.FIREBASE_CLICK_ACTION");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtras(bundle);

        // From Android 12 a PendingIntent must declare mutability; FLAG_IMMUTABLE is added to
        // FLAG_UPDATE_CURRENT there.
        int pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingFlag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // A distinct request code per notification stops FLAG_UPDATE_CURRENT from replacing the
        // extras of an earlier, still-pending notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCounter,
                intent, pendingFlag);

        // The application icon is the default. A named drawable replaces it only when
        // getIdentifier finds it, that is, when it returns a value other than 0.
        ApplicationInfo info = context.getApplicationInfo();
        int notifyIconRes = info.icon;
        if (!StringUtil.isEmpty(iconRes)) {
            notifyIconRes = context.getResources().getIdentifier(iconRes, "drawable",
                    context.getPackageName());
            if (notifyIconRes == 0) {
                LogUtil.e(SdkLogTag.logTag, "WAPushApi-Icon resource named \"" +
                        iconRes + "\" not found, use default icon");
                notifyIconRes = info.icon;
            }
        }

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(notifyIconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The accent color is taken from the app's color_wa_push_notification resource when
        // present. Otherwise the builder keeps its own default.
        int resId = context.getResources().getIdentifier("color_wa_push_notification",
                "color", context.getPackageName());
        if (resId != 0) {
            notificationBuilder.setColor(context.getColor(resId));
        } else {
            LogUtil.e(SdkLogTag.logTag, "WAPushApi" +
                    "-Color resource named \"color_wa_push_notification\" not found, use default color");
        }

        // Alert type 0 leaves the defaults untouched; bits 2, 4 and 8 select sound, vibration and lights
        if (!StringUtil.isEmpty(alertType)) {
            try {
                int alertTypeInt = Integer.valueOf(alertType);
                // Bits other than 2, 4 and 8 are ignored. For example, "6" gives sound and
                // vibration, and "1" sets defaults to 0, so the notification has no sound,
                // vibration or lights.
                if (alertTypeInt != 0) {
                    int defaults = 0;
                    if (2 == (alertTypeInt & 2)) {
                        defaults = Notification.DEFAULT_SOUND;
                    }
                    if (4 == (alertTypeInt & 4)) {
                        defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    if (8 == (alertTypeInt & 8)) {
                        defaults |= Notification.DEFAULT_LIGHTS;
                    }
                    notificationBuilder.setDefaults(defaults);
                }
            } catch (NumberFormatException e) {
                LogUtil.e(SdkLogTag.logTag,
                        "WAPushApi-Parse alert type error:" + LogUtil.getStackTrace(e));
                // A non-numeric alertType falls back to all defaults, the same as an empty one.
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications share one channel id. createNotificationChannel is called each time,
        // and for an existing channel it does not reset the importance.
        String channelId = "wing_channel_01";
        notificationBuilder.setChannelId(channelId);
        NotificationChannel chanel = new NotificationChannel(channelId, "Notifications",
                NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(chanel);
        // Post-increment gives each notification in this process its own id. After a restart the
        // ids start again at 0 and replace any notification still shown under the same id.
        notificationManager.notify(requestCounter++, notificationBuilder.build());
    }

    /**
     * Returns the advertising id from the Google core component, or "" when that component is not
     * supported or cannot be created.
     */
    private String getAdvertisingId(Context context) {
        String channel = "";
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore googleCom = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (googleCom != null) {
                channel = googleCom.getGGAdvertisingId(context);
            }
        }
        return channel;
    }

    /**
     * Uploads the device token on WAExecutor. refreshingToken stays true from here until the
     * request ends, which makes concurrent calls from onDeviceTokenRefresh store the token instead
     * of sending it.
     */
    private void refreshToken(String deviceToken) {
        if (StringUtil.isEmpty(deviceToken)) {
            refreshingToken = false;
            return;
        }

        // Set before the task is queued, so a second token event arriving before the task runs is
        // not uploaded twice.
        refreshingToken = true;
        final String token = deviceToken;
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WAResult result = new WAResult();
                // The sign is the MD5 hex of app id, app key, SDK version, client id, user id and
                // the token, joined with no separators.
                String splicingString = WASdkProperties.getInstance().getSdkAppId()
                        + WASdkProperties.getInstance().getSdkAppKey()
                        + SdkVersion.version
                        + WASdkProperties.getInstance().getClientId()
                        + WASdkProperties.getInstance().getUserId()
                        + token;
                String data = null;
                try {
                    data = WAUtil.getMD5Hex(splicingString);
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Refresh token get sign string failed: " +
                                    LogUtil.getStackTrace(e));
                }

                LogUtil.d(SdkLogTag.logTag, "WAPushApi--Refresh token sign:" + data);
                // 构建参数列表
                Map<String, Object> params = new TreeMap<>();
                params.put("sdkVer", SdkVersion.version);
                params.put("os", WASdkProperties.getInstance().getOS());
                params.put("clientId", WASdkProperties.getInstance().getClientId());
                params.put("userId", WASdkProperties.getInstance().getUserId());
                params.put("appId", WASdkProperties.getInstance().getSdkAppId());
                params.put("accessToken", token);
                params.put("osign", data);

                String requestUrl = WASdkProperties.getInstance()
                        .getSdkRequestBaseUrl() + "/v1/push_message/refresh_token.do";
                try {
                    HttpResult<String> respResult = HttpRequest.httpPostRequest(SdkLogTag.logTag,
                            requestUrl, params);
                    String respData = respResult.getResponseData();
                    LogUtil.d(SdkLogTag.logTag,
                            "WAPushApi--Refresh token response data:" + respData);

                    if (200 == respResult.getResponseCode()) {
                        JSONObject respJson = new JSONObject(respData);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        if (200 == code) {
                            result.setCode(200);
                            result.setMessage(msg);
                            // Only this branch marks the token as uploaded. Every failure leaves
                            // the flag false for the next login or init.
                            configPrefs.saveBoolean("wa_sdk_token_uploaded", true);
                        } else {
                            result.setCode(400);
                            result.setMessage(TextUtils.isEmpty(msg) ? "Refresh token request error" : msg);
                        }
                    } else {
                        // A non-JSON error body ends in the JSONException handler below, which
                        // gives the same result as any other failure.
                        JSONObject respJson = new JSONObject(respData);
                        int code = respJson.optInt("code");
                        String msg = respJson.optString("msg");
                        result.setCode(400);
                        result.setMessage(TextUtils.isEmpty(msg) ? "Refresh token request error: " + code : msg);
                    }
                } catch (IOException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Refresh token error: " + LogUtil.getStackTrace(e));
                } catch (JSONException e) {
                    result.setCode(400);
                    result.setMessage(e.toString());
                    LogUtil.e(SdkLogTag.logTag,
                            "WAPushApi--Refresh token error: " + LogUtil.getStackTrace(e));
                }

                // Cleared on every path, including exceptions, so a failed upload does not block
                // later ones.
                refreshingToken = false;
            }
        });
    }

    /**
     * Keeps an existing reference while its context is still alive. A new one is made only when it
     * is missing or cleared.
     */
    private void updateContextRef(Context context) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference(context.getApplicationContext());
        }
    }

    /**
     * Tracks login state; a login result of null with code 200 still counts as logged out. After a
     * login the stored token is registered again for the user now logged in.
     */
    private WAUserObserver userObserver = new WAUserObserver() {
        @Override
        public void onLoginResult(int code, String msg, WALoginResult loginResult) {
            // Other result codes change neither the login state nor the token.
            if (200 == code) {
                LogUtil.d(SdkLogTag.logTag, "WAPushApi----onLoginSuccess");
                loggedIn = loginResult != null;
                if (initialized) {
                    // Re-sends the stored token after each successful login result, if init has
                    // run. An empty stored token only clears the in-flight flag.
                    refreshToken(configPrefs.getString("wa_sdk_push_device_token", ""));
                }
            }
        }

        @Override
        public void onLogout() {
            loggedIn = false;
        }
    };

    // Unconfirmed receipts are cached and retried every ten minutes, at most three times
    private void retryReceivedReceipt(boolean confirmed, final String msgId, final int times) {
        // Does nothing before init or without a message id. In those cases a failed receipt is
        // neither cached nor retried.
        if (receiveReceiptCache == null || StringUtil.isEmpty(msgId)) {
            return;
        }

        // A confirmed receipt deletes its cache entry, which also cancels any pending retry,
        // because the delayed runnable checks for the entry first.
        if (confirmed) {
            if (receiveReceiptCache.contains(msgId)) {
                receiveReceiptCache.remove(msgId);
            }
        } else {
            // While online, a failure caches times+1 and schedules a resend with that count.
            // Starting from 0, attempts run at 0, 1, 2 and 3, and the failure at 3 deletes the
            // entry.
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                if (times < 3) {
                    try {
                        JSONObject json = new JSONObject();
                        json.putOpt("messageId", msgId);
                        json.putOpt("times", times + 1);
                        // The entry is written before the delay so the retry finds it, and so
                        // checkReceiptCache can replay it if the process ends first.
                        receiveReceiptCache.saveString(msgId, json.toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (receiveReceiptCache.contains(msgId)) {
                                    sendNotificationReceipt(msgId, times + 1);
                                }
                            }
                        }, 600000L);
                    } catch (JSONException e) {
                        LogUtil.e(SdkLogTag.logTag,
                                "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                    }
                } else {
                    // Once the count reaches 3, the entry is dropped and the receipt is not sent
                    // again.
                    if (receiveReceiptCache.contains(msgId)) {
                        receiveReceiptCache.remove(msgId);
                    }
                }
            } else {
                // While offline, the resend keeps the same count and runs only if an entry was
                // already cached by an earlier online failure. A first attempt made offline has no
                // entry, so it is not retried.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (receiveReceiptCache.contains(msgId)) {
                            sendNotificationReceipt(msgId, times);
                        }
                    }
                }, 600000L);
            }
        }
    }

    /**
     * Mirrors retryReceivedReceipt for open confirmations: it uses openedReceiptCache and also
     * stores the actionType. The context is kept for the retried call.
     */
    private void retryOpenedReceipt(final Context context, boolean confirmed, final String msgId,
                                    final String actionType, final int times) {
        // Before init, or without a message id, failures are neither cached nor retried.
        if (openedReceiptCache == null || StringUtil.isEmpty(msgId)) {
            return;
        }

        if (confirmed) {
            if (openedReceiptCache.contains(msgId)) {
                openedReceiptCache.remove(msgId);
            }
        } else {
            // While online, attempts 0, 1 and 2 each cache times+1 and retry later. A failure at
            // count 3 deletes the entry.
            if (WANetworkManager.getInstance().isNetworkConnected()) {
                if (times < 3) {
                    try {
                        JSONObject json = new JSONObject();
                        json.putOpt("messageId", msgId);
                        json.putOpt("actionType", actionType);
                        json.putOpt("times", times + 1);
                        // Cached before the delay so the retry check finds it, and so the next
                        // init can replay it with its actionType.
                        openedReceiptCache.saveString(msgId, json.toString());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (openedReceiptCache.contains(msgId)) {
                                    confirmOpenedNotification(context, msgId, actionType,
                                            times + 1);
                                }
                            }
                        }, 600000L);
                    } catch (JSONException e) {
                        LogUtil.e(SdkLogTag.logTag,
                                "WAPushApi--onSendReceivedReceiptResult, package cache data error");
                    }
                } else {
                    if (openedReceiptCache.contains(msgId)) {
                        openedReceiptCache.remove(msgId);
                    }
                }
            } else {
                // Offline retries reuse the same count and need an entry already cached by an
                // earlier online failure.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (openedReceiptCache.contains(msgId)) {
                            confirmOpenedNotification(context, msgId, actionType, times);
                        }
                    }
                }, 600000L);
            }
        }
    }
}
