/*
 * Forwards WA SDK tracking events to AppsFlyer and renames known event and parameter names to
 * AppsFlyer's standard ones. Each event it sends is also mirrored through WACommonProxy.logEvent.
 * init reads the enable switch and dev key from the manifest, sets up AppsFlyer's identifiers and
 * a conversion listener, then calls start2. start2 starts AppsFlyer once and sends a
 * ghw_af_tracking_init event. The initialized, enabled and started flags are shared by these
 * paths: logEvent2 drops events until the manifest has been read, and start2 runs init itself if
 * needed.
 */
package com.wa.sdk.appsflyer.track;

import android.content.Context;
import android.os.BaseBundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.appsflyer.LogTag;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AppsFlyerTracker {

    /**
     * Created lazily on the first getInstance call.
     */
    private static AppsFlyerTracker instance;

    /**
     * Maps ghw_* event names to AppsFlyer names. logEvent2 applies it only when the event uses its
     * default name for the AppsFlyer channel.
     */
    private Map<String, String> eventNameMap = new HashMap<>();
    /**
     * Maps WA parameter keys to AppsFlyer keys. Several keys share a target (iapName, itemName and
     * contentType all map to af_content_type), so if an event carries more than one of them,
     * whichever is copied last wins.
     */
    private Map<String, String> paramNameMap = new HashMap<>();

    private boolean initialized = false; // 初始化
    private boolean enabled = true; // 是否启用
    /**
     * Also appended to the names of the mirrored attribution and start log events.
     */
    private String devKey;
    /**
     * Set by start2 after its first start, so AppsFlyer's start runs at most once.
     */
    private boolean started = false;

    public static AppsFlyerTracker getInstance() {
        if (instance == null)
            instance = new AppsFlyerTracker();
        return instance;
    }

    private AppsFlyerTracker() {
        initEventNameMap();
        initParamNameMap();
    }

    /**
     * Channel-specific values are copied as they are, without renaming. Otherwise each default
     * value is renamed through paramNameMap, and unknown keys are kept. For example,
     * {currencyAmount: 9.99, foo: 1} becomes {af_revenue: 9.99, foo: 1}.
     */
    private void addEventParams(WAEvent event, Map<String, Object> params) {
        Map<String, Object> channelValues = event.getChannelEventValues("APPSFLYER");
        if (channelValues != null) {
            params.putAll(channelValues);
        } else {
            Map<String, Object> defaultValues = event.getDefaultEventValues();
            if (defaultValues != null) {
                Set<String> keySet = defaultValues.keySet();
                for (String key : keySet) {
                    if (paramNameMap.containsKey(key)) {
                        params.put(paramNameMap.get(key), defaultValues.get(key));
                    } else {
                        params.put(key, defaultValues.get(key));
                    }
                }
            }
        }
    }

    private void initEventNameMap() {
        eventNameMap.put("ghw_login", "af_login");
        eventNameMap.put("ghw_initiated_payment", "af_initiated_checkout");
        eventNameMap.put("ghw_payment", "af_purchase");
        eventNameMap.put("ghw_level_achieved", "af_level_achieved"); // 角色等级达成
    }

    private void initParamNameMap() {
        // add purchase event params
        paramNameMap.put("currencyAmount", "af_revenue");
        paramNameMap.put("currencyType", "af_currency");
        paramNameMap.put("iapName", "af_content_type");
        paramNameMap.put("iapId", "af_content_id");
        paramNameMap.put("iapAmount", "af_quantity");
        paramNameMap.put("success", "af_success");

        // EVENT_LEVEL_ACHEIVED
        paramNameMap.put("level", "af_level");
        paramNameMap.put("itemName", "af_content_type");
        paramNameMap.put("itemAmount", "af_quantity");
        paramNameMap.put("score", "af_score");

        paramNameMap.put("price", "af_price");
        paramNameMap.put("contentType", "af_content_type");
        paramNameMap.put("contentId", "af_content_id");
        paramNameMap.put("quantity", "af_quantity");
        paramNameMap.put("searchString", "af_search_string");
        paramNameMap.put("description", "af_description");
        paramNameMap.put("transactionId", "af_receipt_id");
    }

    /**
     * Manifest settings are read once; later calls skip reading but still run the AppsFlyer setup
     * below while enabled. A missing manifest bundle returns early and leaves the tracker
     * uninitialized, so every later logEvent2 is dropped. Ends by starting AppsFlyer (once).
     */
    public synchronized void init(Context context) {
        if (!initialized) {
            BaseBundle bundle = WAUtil.getMataDatasFromManifest(context);
            if (bundle == null) {
                return;
            }
            // Tracking stays on when the manifest has no ENABLE_APPSFLYER entry.
            enabled = bundle.getBoolean("com.wa.sdk.track.ENABLE_APPSFLYER", true);
            devKey = bundle.getString("com.wa.sdk.track.APPSFLYER_APP_KEY");
            if (StringUtil.isEmpty(devKey)) {
                // When the manifest gives no dev key, AppsFlyer is still initialized, using this
                // placeholder value.
                devKey = "YOUR_APPSFLYER_DEV_KEY";
                LogUtil.d(LogTag.TAG, "AppsFlyer DevKey is empty, set default value.");
            }
            initialized = true;
        }
        // A disabled tracker makes no AppsFlyer calls here, and start2 is not reached.
        if (!enabled) {
            return;
        }

        AppsFlyerLib.getInstance().anonymizeUser(false);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // The WA client id becomes AppsFlyer's customer user id.
        AppsFlyerLib.getInstance().setCustomerUserId(WACoreProxy.getClientId(context));
        String deviceId = WAUtil.getDeviceId(context);
        // Device identifiers are passed only when they could be read.
        if (!StringUtil.isEmpty(deviceId)) {
            AppsFlyerLib.getInstance().setImeiData(deviceId);
        }
        String androidId = WAUtil.getAndroidId(context);
        if (!StringUtil.isEmpty(androidId)) {
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);
        }

        AppsFlyerConversionListener appsflyerConversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {
                LogUtil.d(LogTag.TAG, "------onInstallConversionDataLoaded------");
                // Attribution data is serialized to JSON and mirrored under an event name that
                // carries the dev key.
                JSONObject json = new JSONObject(conversionDataMap);
                WACommonProxy.logEvent("APPSFLYER", "appsflyer-onInstallConversionDataLoaded"+devKey, System.currentTimeMillis(), json.toString());
            }

            @Override
            public void onConversionDataFail(String s) {
                LogUtil.d(LogTag.TAG, "------onInstallConversionFailure------" + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                LogUtil.d(LogTag.TAG, "------onAppOpenAttribution------");
                JSONObject json = new JSONObject(conversionDataMap);
                WACommonProxy.logEvent("APPSFLYER", "appsflyer-onAppOpenAttribution" + devKey, System.currentTimeMillis(), json.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                LogUtil.d(LogTag.TAG, "------onAttributionFailure------" + s);
            }
        };
        // 初始化AppsFlyer
        AppsFlyerLib.getInstance().init(devKey, appsflyerConversionListener, context);
        // When start2 itself triggered init, this nested call does the actual start. The outer
        // start2 then sees started as true and returns.
        start2();
    }

    public void logEvent2(Context context, WAEvent event) {
        // Also reached when init returned early because the manifest bundle was null.
        if (!initialized) {
            LogUtil.d(LogTag.TAG, "AppsFlyerTrack--" + "AppsFlyer uninitialized or disabled");
            return;
        }
        if (!enabled) {
            LogUtil.d(LogTag.TAG, "WAAFTrack--" + "AppsFlyer tracking was disabled");
            return;
        }
        // An event can opt out of the AppsFlyer channel.
        if (!event.isChannelEnabled("APPSFLYER")) {
            LogUtil.d(LogTag.TAG, "AppsFlyerTrack--" + "AppsFlyer tracking was disabled by event");
            return;
        }

        // A channel-specific name takes priority over the default name.
        String eventName = event.getChannelEventName("APPSFLYER");
        if (StringUtil.isEmpty(eventName)) {
            eventName = event.getDefaultEventName();
        }
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(LogTag.TAG, "AppsFlyerTrack--" + "AppsFlyer tracking error: eventName was null");
            return;
        }

        // 添加event参数
        Map<String, Object> params = new HashMap<>();

        // Renaming happens only for a default name found in the map. For example, ghw_payment
        // becomes af_purchase, while a channel-specific name is sent unchanged.
        if (event.isDefaultEventName("APPSFLYER") && eventNameMap.containsKey(eventName)) {
            eventName = eventNameMap.get(eventName);
            addEventParams(event, params);
            if ("af_purchase".equals(eventName)) {
                // Overwrites any af_revenue from the parameters. The channel value is used unless
                // it is 0.0f; for example, a channel value of 0 and a default of 4.99 give
                // af_revenue 4.99.
                params.put("af_revenue", event.getChannelValue("APPSFLYER") != 0.0f ? event.getChannelValue("APPSFLYER") : event.getDefaultValue());
            }
        } else {
            addEventParams(event, params);
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
        // The mirror records the final AppsFlyer event name and parameters.
        WACommonProxy.logEvent("APPSFLYER", eventName, System.currentTimeMillis(), params.toString());
    }

    public synchronized void setDebugMode(boolean isDebug) {
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
    }

    /**
     * Lets AppsFlyer collect TCF consent data.
     */
    public void enableTcfDataCollection() {
        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
    }

    /**
     * Can be called before init; in that case it runs init on the application context first.
     */
    public void start2() {
        if (!initialized) {
            LogUtil.w(LogTag.TAG, "Call AppsFlyer initialize in start");
            init(WASdkProperties.getInstance().getApplicationContext());
        }
        // Also reached when init could not read the manifest, because enabled is still true by
        // default.
        if (!enabled || started) {
            LogUtil.w(LogTag.TAG, "AppsFlyer start fail, mEnabled:" + enabled + ", mIsStart:" + started);
            return;
        }
        Context applicationContext = WASdkProperties.getInstance().getApplicationContext();
        AppsFlyerLib.getInstance().start(applicationContext);
        WACommonProxy.logEvent("APPSFLYER", "startTracking(Application, String)" + devKey, System.currentTimeMillis(), "");
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_af_tracking_init").build();
        // The start event goes through logEvent2, so it passes the same checks. Its name is not in
        // eventNameMap, so it is sent as ghw_af_tracking_init.
        logEvent2(applicationContext, event);
        // Set only after the start event is logged.
        started = true;
        LogUtil.v(LogTag.TAG, "AppsFlyer start finish, send track event: ghw_af_tracking_init");
    }

}
