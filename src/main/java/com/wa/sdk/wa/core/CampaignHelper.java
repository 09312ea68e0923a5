/*
 * Reports install attribution for three sources (organic first launch, a stored Google referrer
 * string, and a Facebook deferred deeplink) by posting a signed parameter map to the SDK server.
 * start() restores failed reports from preferences into deeplinkCache and then triggers the three
 * fetch methods. Each fetch sets a per-source in-flight flag and either resends a cached map,
 * builds fresh parameters, or clears the flag and stops. reportCampaign runs on WAExecutor,
 * retries failures immediately a few times, and otherwise caches the map and schedules a Handler
 * message ten minutes later. On server success it sets the source's persistent send flag and drops
 * the cached map.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.sdkadid.WASdkAdIdHelper;
import com.wa.sdk.wa.LogTags;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that delayed retry messages posted to its own handler come back
 * to handleMessage below.
 */
public class CampaignHelper implements Handler.Callback {

    /**
     * Preference keys are built from the source code, e.g. ORGANIC gives "send_flag_0"; a true
     * value marks that source as reported successfully.
     */
    private static final String ORGANIC_SEND_FLAG = "send_flag_" + AttributionSource.ORGANIC.code;
    private static final String FACEBOOK_SEND_FLAG = "send_flag_" + AttributionSource.FACEBOOK.code;
    public static final String GOOGLE_SEND_FLAG = "send_flag_" + AttributionSource.GOOGLE.code;

    /**
     * code appears in preference keys ("deeplink_type_" + code) and is sent as the deeplinkType
     * parameter.
     */
    enum AttributionSource {
        ORGANIC(0),
        FACEBOOK(1),
        GOOGLE(2);
        private int code;
        AttributionSource(int type) {
            code = type;
        }
    }
    /**
     * Single shared instance, so the in-flight flags, the cache and the handler are shared by
     * every caller, including FacebookDeeplinkCallback.
     */
    private static CampaignHelper instance = null;

    /**
     * Holds the application context so that handleMessage can resend a report after the original
     * caller's context is gone; handleMessage skips the retry if it has been collected.
     */
    private WeakReference contextRef;
    /**
     * new Handler(Callback) binds to the Looper of the thread that first creates the singleton,
     * which must have one; retry messages are delivered on that thread.
     */
    private final Handler handler = new Handler(this);
    /**
     * Maps "deeplink_type_<code>" to the parameter map of a report that failed, mirroring the JSON
     * strings kept in the "sp_campaign_cache" preferences.
     */
    private final Map deeplinkCache = new HashMap();
    /**
     * These flags stop a second fetch for the same source while a report is queued, running or
     * being retried; they are plain fields with no locking.
     */
    private boolean organicInFlight = false;
    private boolean googleInFlight = false;
    private boolean facebookInFlight = false;
    /**
     * While true, further calls only refresh contextRef and return without saving the new
     * referrer.
     */
    private boolean savingGoogleReference = false;

    private CampaignHelper() {}

    /**
     * Creation is guarded by the class lock, so concurrent first calls still produce one instance.
     */
    public static CampaignHelper getInstance() {
        synchronized (CampaignHelper.class) {
            if (instance == null) {
                instance = new CampaignHelper();
            }
        }
        return instance;
    }

    // google
    public void saveGoogleReference(Context context, String reference) {
        // A null or empty referrer is ignored, so a previously stored one is kept.
        if (StringUtil.isEmpty(reference)) return;

        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference(context.getApplicationContext());
        }

        if (savingGoogleReference) {
            return;
        }
        savingGoogleReference = true;
        WASharedPrefHelper.newInstance(context, "sp_campaign_cache").saveString("google_campaign_reference", reference);

        // Reports right away only when the SDK is initialized and no Google report is in flight;
        // otherwise the saved referrer waits for the next start() call.
        if (WASdkProperties.getInstance().isInitialized() && context != null && !isInFlight(AttributionSource.GOOGLE)) {
            fetchGoogleCampaign(context);
        }
        savingGoogleReference = false;
    }

    /**
     * Entry point for the reporting cycle; the three fetches share in-flight flags and the cache
     * with any retry still pending.
     */
    void start(Context context) {
        if (contextRef == null || contextRef.get() == null) {
            contextRef = new WeakReference(context.getApplicationContext());
        }
        // Must run before the fetches so that they find earlier failed maps under their
        // "deeplink_type_" keys and resend those instead of building fresh ones.
        loadCachedDeeplinks(context);
        fetchOrganicCampaign(context);
        fetchGoogleCampaign(context);
        fetchFacebookDeeplink(context);
    }

    private void loadCachedDeeplinks(Context context) {
        // Reloads only when the in-memory cache is empty, so entries added during this process are
        // not overwritten by persisted copies.
        if (deeplinkCache.isEmpty()) {
            Map map = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache").getAll();
            if (map != null && !map.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (((String) entry.getKey()).startsWith("deeplink_type_")) {
                        if (entry.getValue() instanceof String) {
                            try {
                                JSONObject json = new JSONObject((String)entry.getValue());
                                Iterator jsonIterator = json.keys();
                                Map deeplinkResult = new HashMap();
                                while (jsonIterator.hasNext()) {
                                    String k = (String) jsonIterator.next();
                                    // json.opt returns the stored JSON value, so numbers such as
                                    // deeplinkType and wifi come back as numbers and not strings.
                                    deeplinkResult.put(k, json.opt(k));
                                }
                                deeplinkCache.put(entry.getKey(), deeplinkResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a Facebook deeplink at most until the send flag is set; the deeplink itself is
     * fetched asynchronously by FacebookDeeplinkTask.
     */
    private void fetchFacebookDeeplink(Context context) {
        AttributionSource source = AttributionSource.FACEBOOK;
        if (isInFlight(source)) return;
        markInFlight(source);
        // Once a Facebook report has succeeded, this source is never fetched again.
        boolean isSend = WASharedPrefHelper.newInstance(context, "sp_campaign_cache").getBoolean(FACEBOOK_SEND_FLAG, false);
        if (isSend) {
            clearInFlight(source);
            return;
        }

        if (handler.hasMessages(0, AttributionSource.ORGANIC)) {
            clearInFlight(source);
            return;
        }

        String key = "deeplink_type_" + source.code;
        // A cached map from an earlier failure is resent with sendCnt -1, which means a failure is
        // rescheduled without immediate retries.
        if (deeplinkCache.containsKey(key)) {
            reportCampaign(context, source, -1, (Map) deeplinkCache.get(key));
        } else if (WASdkProperties.getInstance().isComponentSupported("FACEBOOK", "CORE")) {
            WAICore core = (WAICore) WAComponentFactory.createComponent("FACEBOOK", "CORE");
            if (core == null) {
                clearInFlight(source);
                return;
            }
            // The in-flight flag stays set here; FacebookDeeplinkCallback clears it or hands the
            // deeplink on to reportCampaign.
            WAExecutor.getInstance().addExecTask(new FacebookDeeplinkTask(this, core, context));
        }else {
            clearInFlight(source);
        }
    }

    /**
     * Reports the referrer saved by saveGoogleReference, once per install, using the same
     * send-flag and cache rules as the other sources.
     */
    private void fetchGoogleCampaign(Context context) {
        AttributionSource source = AttributionSource.GOOGLE;
        if (isInFlight(source)) return;
        markInFlight(source);

        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        if (sp.getBoolean(GOOGLE_SEND_FLAG, false)) {
            clearInFlight(source);
            return;
        }
        // A retry already queued for GOOGLE will resend the cached map itself, so this call steps
        // aside.
        if (handler.hasMessages(0, source)) {
            clearInFlight(source);
            return;
        }
        String key = "deeplink_type_" + source.code;
        // Returns without clearing the flag because reportCampaign clears it when the report ends.
        if (deeplinkCache.containsKey(key)) {
            reportCampaign(context, source, -1, (Map) deeplinkCache.get(key));
            return;
        }
        // Without a stored referrer there is nothing to report yet; a later saveGoogleReference
        // call triggers this method again.
        String reference = sp.getString("google_campaign_reference", "");
        boolean isEmpty = StringUtil.isEmpty(reference);
        if (isEmpty) {
            clearInFlight(source);
            return;
        }
        // The referrer string becomes the deeplink parameter; sendCnt 0 allows up to three
        // immediate retries.
        reportCampaign(context, source, 0, buildReportParams(context, source, reference));
    }

    /**
     * Sends the organic first-launch report and afterwards only resends a cached failure of it.
     */
    private void fetchOrganicCampaign(Context context) {
        AttributionSource source = AttributionSource.ORGANIC;
        if (isInFlight(source)) return;
        markInFlight(source);

        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        // The flag defaults to true and is cleared before reporting, so fresh organic parameters
        // are built only on the first run, even if that report later fails and has to come from
        // the cache.
        if (sp.getBoolean("is_first_launch", true)) {
            sp.saveBoolean("is_first_launch", false);
            reportCampaign(context, source, 0, buildReportParams(context, source, null));
        } else {
            if (handler.hasMessages(0, source)) {
                clearInFlight(source);
                return;
            }
            String key = "deeplink_type_" + source.code;
            if (deeplinkCache.containsKey(key)) {
                reportCampaign(context, source, -1, (Map) deeplinkCache.get(key));
            } else {
                clearInFlight(source);
            }
        }
    }

    /**
     * Persistent counter starting at 1: the first call returns 1 and stores 2, the next returns 2
     * and stores 3; the instance lock keeps concurrent callers from reading the same value.
     */
    private int nextSendSeq(Context context) {
        synchronized (this) {
            final WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
            int cur = sp.getInt("send_seq", 1);
            sp.saveInt("send_seq", cur + 1);
            return cur;
        }
    }

    // post成功,清除缓存和状态标志
    // post失败,sendCnt在0~2之间时立即重发;否则缓存参数,10分钟后由handler重发 (sendCnt为-1表示来自缓存)
    final void reportCampaign(final Context context, final AttributionSource source, final int sendCnt, final Map map) {
        // All work, including the HTTP post, runs on the WAExecutor; map is updated in place, so
        // callers must pass a mutable map.
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // 添加广告id
                if (!map.containsKey("adsId")) {
                    // Maps restored from the cache already contain adsId, so the advertising id is
                    // looked up only for fresh maps.
                    String adsId = getGoogleAdvertisingId(context);
                    map.put("adsId", adsId);
                }

                // 增加公共字段
                map.put("sdkId", WASdkProperties.getInstance().getSdkId());
                map.put("sdkVer", WASdkVersion.SDK_VER);
                map.put("os", WASdkProperties.getInstance().getOS());

                map.put("clientId", WASdkProperties.getInstance().getClientId());
                map.put("appId", WASdkProperties.getInstance().getSdkAppId());
                map.put("appKey", WASdkProperties.getInstance().getSdkAppKey());

                map.put("sdkType", "android");
                map.put("runPlatform", "android");

                // 签名
                StringBuilder signedStrBuilder = new StringBuilder();
                // The signature input is the values concatenated in this fixed order; a missing
                // key appends the text "null" through StringBuilder.append, so client and server
                // must agree on exactly these keys.
                signedStrBuilder.append(map.get("sdkId"));
                signedStrBuilder.append(map.get("sdkVer"));
                signedStrBuilder.append(map.get("sdkType"));
                signedStrBuilder.append(map.get("os"));
                signedStrBuilder.append(map.get("osVersion"));
                signedStrBuilder.append(map.get("runPlatform"));
                signedStrBuilder.append(map.get("systemVersion"));

                signedStrBuilder.append(map.get("clientId"));
                signedStrBuilder.append(map.get("appId"));
                signedStrBuilder.append(map.get("appKey"));
                signedStrBuilder.append(map.get("appVersion"));

                signedStrBuilder.append(map.get("deeplinkType"));
                signedStrBuilder.append(map.get("deeplink"));
                signedStrBuilder.append(map.get("language"));
                signedStrBuilder.append(map.get("carrier"));
                signedStrBuilder.append(map.get("wifi"));

                signedStrBuilder.append(map.get("imei"));
                signedStrBuilder.append(map.get("mac"));
                signedStrBuilder.append(map.get("idfa"));
                signedStrBuilder.append(map.get("idfv"));
                signedStrBuilder.append(map.get("adsId"));
                signedStrBuilder.append(map.get("androidId"));
                signedStrBuilder.append(map.get("deviceName"));
                signedStrBuilder.append(map.get("deviceType"));
                signedStrBuilder.append(map.get("model"));

                // cpsChannel takes part only when present, matching buildReportParams, which adds
                // it only for a non-empty channel.
                if (map.containsKey("cpsChannel")) {
                    signedStrBuilder.append(map.get("cpsChannel"));
                }
                Object extInfo = map.get("extInfo");
                // extInfo is the device JSON string from buildDeviceInfo; a missing one counts as
                // an empty string instead of "null".
                signedStrBuilder.append(extInfo == null ? "" : extInfo);

                String sign = null;
                try {
                    sign = WAUtil.getMD5Hex(signedStrBuilder.toString());
                } catch (NoSuchAlgorithmException e) {
                    LogUtil.e(LogTags.TAG, "WACampaignHelper--Campaign report/Get sign string failed: " + LogUtil.getStackTrace(e));
                }

                LogUtil.d(LogTags.TAG, "WACampaignHelper--Campaign report/sign:" + sign);
                // TreeMap sends the parameters sorted by key; appKey takes part in the signature
                // but is not sent, and sendSeq and deviceBrand are sent but not signed.
                Map params = new TreeMap();
                params.putAll(map);
                params.remove("appKey");
                params.put("osign", sign);

                try {
                    HttpResult<String> result = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v2/event/install/first_launch.do", params);
                    String response = result.getResponseData();
                    LogUtil.d(LogTags.TAG, "WACampaignHelper--Campaign report/response data:" + response);
                    AttributionSource source1 = source;
                    // Success needs both HTTP 200 and a body whose "code" field is 200; any other
                    // outcome goes through the retry rules.
                    if (200 == result.getResponseCode()) {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        if (200 == code) {
                            LogUtil.i(LogTags.TAG, "WACampaignHelper--Campaign report/success: " + msg);
                            // Persisting the send flag stops every later fetch for this source;
                            // GOOGLE also drops its stored referrer.
                            WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
                            switch (source1) {
                                case ORGANIC:
                                    sp.saveBoolean(ORGANIC_SEND_FLAG, true);
                                    break;
                                case GOOGLE:
                                    sp.saveBoolean(GOOGLE_SEND_FLAG, true);
                                    sp.remove("google_campaign_reference");
                                    break;
                                case FACEBOOK:
                                    sp.saveBoolean(FACEBOOK_SEND_FLAG, true);
                                    break;
                                default:
                                    break;
                            }

                            clearCampaignCache(context, source1);
                        }else {
                            // With sendCnt 0 the report is tried with 0, 1, 2 and 3, four attempts
                            // in all; returning here leaves the in-flight flag set for the next
                            // attempt.
                            if (sendCnt >= 0 && sendCnt <= 2) {
                                reportCampaign(context, source1, sendCnt + 1, map);
                                return;
                            }
                            // After the immediate retries, or at once for sendCnt -1, the map is
                            // stored and a message with what 0 and the source is posted for 600000
                            // ms, i.e. ten minutes.
                            cacheDeeplink(context, source1, map);
                            Message msg2 = handler.obtainMessage(0, source1);
                            handler.sendMessageDelayed(msg2, 600000L);
                        }
                    }else {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        String msg = json.optString("msg");
                        LogUtil.e(LogTags.TAG, "WACampaignHelper--Campaign report/error code: " + code + " message:" +msg);

                        if (sendCnt >= 0 && sendCnt <= 2) {
                            reportCampaign(context, source1, sendCnt + 1, map);
                            return;
                        }
                        cacheDeeplink(context, source1, map);
                        Message msg2 = handler.obtainMessage(0, source1);
                        handler.sendMessageDelayed(msg2, 600000L);
                    }
                    // Reached after success or after scheduling a delayed retry, so a new fetch
                    // for this source can start.
                    clearInFlight(source1);
                } catch (IOException | JSONException e) {
                    LogUtil.e(LogTags.TAG, "WACampaignHelper--Campaign report/nexception: " + LogUtil.getStackTrace(e));
                    // Network and JSON parse failures follow the same count rules as a server
                    // error.
                    if (sendCnt >= 0 && sendCnt <= 2) {
                        reportCampaign(context, source, sendCnt + 1, map);
                    } else {
                        cacheDeeplink(context, source, map);
                        Message msg2 = handler.obtainMessage(0, source);
                        handler.sendMessageDelayed(msg2, 600000L);
                        clearInFlight(source);
                    }
                }
            }
        });
    }

    /**
     * Removes the failed-report copy for this source from memory and preferences once the report
     * has succeeded.
     */
    private void clearCampaignCache(Context context, AttributionSource source) {
        String key = "deeplink_type_" + source.code;
        deeplinkCache.remove(key);
        final WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context, "sp_campaign_cache");
        if (sp.contains(key)) {
            sp.remove(key);
        }
    }

    /**
     * Saves the full parameter map, signed fields included, so a later retry can resend it without
     * rebuilding it.
     */
    private void cacheDeeplink(Context context, AttributionSource source, Map map) {
        if (map == null || source == null) return;
        String key = "deeplink_type_" + source.code;
        deeplinkCache.put(key, map);
        JSONObject jsonData = new JSONObject();
        for (Map.Entry param : (Set<Map.Entry>) map.entrySet()) {
            try {
                // putOpt skips null values, so such keys are absent after a reload and still sign
                // as "null".
                jsonData.putOpt((String) param.getKey(), param.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WASharedPrefHelper sp = WASharedPrefHelper.newInstance(context.getApplicationContext(), "sp_campaign_cache");
        sp.saveString(key, jsonData.toString());
    }

    /**
     * Builds the fresh report map; deeplink is null for organic, the referrer for Google and the
     * app link for Facebook.
     */
    Map buildReportParams(Context context, AttributionSource source, String deeplink) {
        String clientId = WACoreProxy.getClientId(context);
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager pm = context.getPackageManager();
        String clientVersion = "";
        try {
            // If the package lookup fails, appVersion stays an empty string.
            clientVersion = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String carrier = tm.getNetworkOperatorName();
        NetworkInfo activeInfo = WANetworkManager.getInstance().getCurrentNetwork();
        // wifi: 0=无网络, 1=wifi, 2=其他网络
        int wifi = 0;
        if (activeInfo != null) {
            // Type 1 is ConnectivityManager.TYPE_WIFI; any other active network gives 2, and no
            // network keeps 0.
            wifi = 1 == activeInfo.getType() ? 1 : 2;
        }
        String cpsChannel = WASdkProperties.getInstance().getChannel();

        Map result = new HashMap();
        result.put("sdkId", WASdkProperties.getInstance().getSdkId());
        result.put("sdkVer", WASdkVersion.SDK_VER);
        result.put("sdkType", "android");
        result.put("os", WASdkProperties.getInstance().getOS());
        result.put("osVersion", WAUtil.getClientOsVersion());
        result.put("runPlatform", "android");
        result.put("systemVersion", WAUtil.getClientOsVersionName());

        result.put("clientId", clientId);
        result.put("appId", WASdkProperties.getInstance().getSdkAppId());
        result.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        result.put("appVersion", clientVersion);

        //attribution source
        result.put("deeplinkType", source.code);
        result.put("deeplink", deeplink == null ? "" : deeplink);

        result.put("language", WAUtil.getCurrentLanguage(context));

        result.put("carrier", carrier);
        result.put("wifi", wifi);
        result.put("imei", WAUtil.getDeviceId(context));
        result.put("mac", WAUtil.getMac(context));

        result.put("idfa", "");
        result.put("idfv", "");
        result.put("androidId", WAUtil.getAndroidId(context));
        result.put("deviceName", WAUtil.getDeviceName());
        result.put("deviceType", WAUtil.getDeviceType());
        result.put("deviceBrand", WAUtil.getClientBrand());

        result.put("model", WAUtil.getClientModel());

        if (!StringUtil.isEmpty(cpsChannel)) {
            result.put("cpsChannel", cpsChannel);
        }

        result.put("extInfo", buildDeviceInfo(context));

        // Each fresh map takes the next sequence number; cached resends keep the number they were
        // built with.
        result.put("sendSeq", nextSendSeq(context));

        return result;
    }

    /**
     * Returns the device details as a JSON string for the extInfo parameter; putOpt omits null
     * values, and an exception stops adding fields while the ones added so far are still returned.
     */
    private String buildDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {

            json.putOpt("osVersion", WAUtil.getClientOsVersion());
            json.putOpt("osVersionName", WAUtil.getClientOsVersionName());
            json.putOpt("board", WAUtil.getClientBoard());
            json.putOpt("device", WAUtil.getClientDevice());
            json.putOpt("buildId", WAUtil.getClientBuildId());
            json.putOpt("brand", WAUtil.getClientBrand());
            json.putOpt("model", WAUtil.getClientModel());
            json.putOpt("storageSize", WAUtil.getStorageSize(context));
            json.putOpt("sysBootTime", WAUtil.getClientBuildTime());
            json.putOpt("countryCode", WAUtil.getCurrentCountryCode());
            json.putOpt("language", WAUtil.getCurrentLanguage(context));
            json.putOpt("deviceName", WAUtil.getDeviceName());
            json.putOpt("simOperator", WAUtil.getSimOperator(context));
            json.putOpt("sdkAdId", WASdkAdIdHelper.readOtherApp(context));
        } catch (Exception e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }
        return json.toString();
    }

    /**
     * Returns an empty string when the Google core component is unsupported or cannot be created.
     */
    private String getGoogleAdvertisingId(Context context) {
        if (WASdkProperties.getInstance().isComponentSupported("GOOGLE", "CORE")) {
            WAICore core = (WAICore) WAComponentFactory.createComponent("GOOGLE", "CORE");
            if (core != null) {
                return core.getGGAdvertisingId(context);
            }
        }
        return "";
    }

    /**
     * Any unlisted source reads as not in flight.
     */
    private boolean isInFlight(AttributionSource source) {
        boolean ret = false;
        switch (source) {
            case ORGANIC:
                ret = organicInFlight;
                break;
            case GOOGLE:
                ret = googleInFlight;
                break;
            case FACEBOOK:
                ret = facebookInFlight;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Package-private so that FacebookDeeplinkCallback can release the Facebook flag when no
     * report follows.
     */
    void clearInFlight(AttributionSource source) {
        switch (source) {
            case ORGANIC:
                organicInFlight = false;
                break;
            case GOOGLE:
                googleInFlight = false;
                break;
            case FACEBOOK:
                facebookInFlight = false;
                break;
            default:
                break;
        }
    }

    private void markInFlight(AttributionSource source) {
        switch (source) {
            case ORGANIC:
                organicInFlight = true;
                break;
            case GOOGLE:
                googleInFlight = true;
                break;
            case FACEBOOK:
                facebookInFlight = true;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A queued retry carries its source in obj. If the map for that source is no
                // longer cached, the retry is skipped.
                Context context = (Context)contextRef.get();
                if (context != null && msg.obj != null && msg.obj instanceof AttributionSource) {
                    AttributionSource source = (AttributionSource) msg.obj;
                    String key = "deeplink_type_" + source.code;
                    Map cached = (Map) deeplinkCache.get(key);
                    if (cached != null) {
                        reportCampaign(context, source, -1, cached);
                    }
                }
                // Messages with any other what return false and go on to the Handler's own
                // handleMessage.
                return true;
            default:
                return false;
        }
    }
}
