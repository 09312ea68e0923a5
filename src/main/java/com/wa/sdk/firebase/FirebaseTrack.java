/*
 * Forwards SDK tracking events to Firebase Analytics and applies consent updates to it. A single,
 * lazily built instance holds two rename tables, the initialized and enabled flags read from
 * manifest metadata, and the FirebaseAnalytics handle. initialize must succeed before track does
 * anything. track resolves the event name, may rename it, fills a Bundle of string values, and
 * logs the result both to Firebase and through WACommonProxy. updateConsent initialises on demand
 * from the SDK application context.
 */
package com.wa.sdk.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 上报Firebase事件; also the FIREBASE TRA component, which hands events to the shared instance.
 */
public class FirebaseTrack extends WAITrack {

    private static FirebaseTrack instance;

    /**
     * Maps SDK event names to Firebase event names; track uses it only when the event reports a
     * default name for FIREBASE.
     */
    private final Map eventNameMap = new HashMap();
    /**
     * Maps SDK parameter keys to Firebase keys, applied only to default event values. price and
     * currencyAmount both become price, so if an event carries both, whichever the HashMap
     * iterates last overwrites the other.
     */
    private final Map paramNameMap = new HashMap();

    private FirebaseAnalytics analytics;

    /**
     * Set only after the metadata has been read; while it is false, track returns early and
     * updateConsent calls initialize again.
     */
    private boolean initialized = false;
    /**
     * When false, analytics stays null and neither track nor updateConsent reaches Firebase.
     */
    private boolean enabled = false;

    private FirebaseTrack() {
        initEventNameMap();
        initParamNameMap();
    }

    public static FirebaseTrack getInstance(){
        if(instance == null){
            synchronized (FirebaseTrack.class) {
                if (instance == null) {
                    instance = new FirebaseTrack();
                }
            }
        }
        return instance;
    }

    /**
     * Values are copied as strings. Channel-specific FIREBASE values are used verbatim and replace
     * the defaults entirely. Otherwise default values are copied with keys renamed through
     * paramNameMap, and unknown keys are kept. Example: default itemAmount=5 becomes quantity="5".
     * String.valueOf turns a null value into the text null.
     */
    private void fillBundle(WAEvent event, Bundle bundle ){

        Map map = event.getChannelEventValues("FIREBASE");
        if(map == null){
            // 默认Key-Value
            Map defaultValue = event.getDefaultEventValues();
            if(defaultValue != null){
                for (Object o : defaultValue.keySet()) {
                    String key = (String) o;
                    if(paramNameMap.containsKey(key)){
                        bundle.putString((String) paramNameMap.get(key), String.valueOf(defaultValue.get(key)));
                    }else{
                        bundle.putString(key, String.valueOf(defaultValue.get(key)));
                    }
                }
            }
        }else{
            Iterator iterator = map.keySet().iterator();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                bundle.putString(key, String.valueOf(map.get(key)));
            }
        }

    }


    /**
     * 初始化对象赋值
     */
    private void initEventNameMap() {
        eventNameMap.put("ghw_login", "login");
        eventNameMap.put("ghw_initiated_payment", "begin_checkout");
        eventNameMap.put("ghw_purchase", "spend_virtual_currency");
        eventNameMap.put("ghw_level_achieved", "level_up");
    }

    private void initParamNameMap() {

        paramNameMap.put("success", "success");
        paramNameMap.put("level", "level");
        paramNameMap.put("itemName", "item_name");
        paramNameMap.put("itemAmount", "quantity");
        paramNameMap.put("score", "score");

        paramNameMap.put("price", "price");
        paramNameMap.put("currencyAmount", "price");

        paramNameMap.put("contentType", "item_category");
        paramNameMap.put("contentId", "item_id");
        paramNameMap.put("quantity", "quantity");
        paramNameMap.put("searchString", "search_term");

        paramNameMap.put("iapName", "item_name");
        paramNameMap.put("iapId", "item_id");
        paramNameMap.put("iapAmount", "quantity");
        paramNameMap.put("transactionId", "transaction_id");

    }

    /**
     * Does nothing once it has succeeded. A null metadata bundle returns without setting
     * initialized, so a later call tries again. A missing ENABLE_FIREBASE key counts as true.
     */
    public void initialize(Context context){
        if(initialized){
            return;
        }

        BaseBundle bundle = WAUtil.getMataDatasFromManifest(context);

        if(bundle == null){
            return;
        }

        enabled = bundle.getBoolean("com.wa.sdk.track.ENABLE_FIREBASE", true);

        if(enabled){
            analytics = FirebaseAnalytics.getInstance(context);
        }


        initialized = true;
    }


    /**
     * 上报Firebase事件
     * @param context
     * @param event
     */
    public void track(Context context, WAEvent event){

        if(!initialized) {
            LogUtil.d(SdkLogTag.logTag,"WAFirebaseTrack::Firebase track uninitialized" );
            return;
        }

        if(!enabled) {
            LogUtil.d(SdkLogTag.logTag,"WAFirebaseTrack::Firebase tracking was disabled" );
            return;
        }

        // This local flag shadows the field and reflects only the per-event channel switch.
        boolean enabled = event.isChannelEnabled("FIREBASE");
        if(!enabled){
            LogUtil.d(SdkLogTag.logTag,"WAFirebaseTrack::Firebase tracking was disabled by event" );
            return;
        }


        // Resolution order is the FIREBASE channel name, then the default name; if both are empty,
        // the method logs an error and stops.
        String eventName = event.getChannelEventName("FIREBASE");
        if(StringUtil.isEmpty(eventName)){
            eventName = event.getDefaultEventName();
        }

        if(StringUtil.isEmpty(eventName)){

            LogUtil.e(SdkLogTag.logTag,"WAFirebaseTrack::Firebase tracking error: eventName was null");
            return;
        }

        // 上报给Firebase的事件
        Bundle bundle = new Bundle();

        // Only default names found in eventNameMap are renamed, e.g. ghw_level_achieved becomes
        // level_up; any other name is sent unchanged.
        if(event.isDefaultEventName("FIREBASE") && eventNameMap.containsKey(eventName)){
            eventName = (String) eventNameMap.get(eventName);
        }

        fillBundle(event, bundle);
        analytics.logEvent(eventName, bundle);
        WACommonProxy.logEvent("FIREBASE",eventName, System.currentTimeMillis(), "\ndescription：" + bundle);
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        // Delegates to the shared instance, so the flags and analytics handle set by its
        // initialize are the ones used.
        getInstance().track(context, event);
    }

    @Override
    public void startHeartBeat(Activity activity) {
    }

    @Override
    public void stopHeartBeat(Activity activity) {
    }

    /**
     * CMP 监听回调主动触发此方法
     * @param advertisement 是否允许广告定位
     * @param analytics 是否允许数据分析
     */
    public void updateConsent(boolean advertisement, boolean analytics) {
        // If initialize leaves initialized false because the metadata is null, enabled is also
        // still false, so the next check returns.
        if (!initialized) {
            LogUtil.w(SdkLogTag.logTag, "Call Firebase initialize in updateConsent");
            this.initialize(WASdkProperties.getInstance().getApplicationContext());
        }

        if (!enabled || this.analytics == null) {
            LogUtil.w(SdkLogTag.logTag, "Firebase updateConsent fail, mEnabled: " + enabled + " mAnalytics:" + this.analytics);
            return;
        }
        // Advertising consent drives the three ad-related types and analytics consent drives only
        // ANALYTICS_STORAGE; e.g. (false, true) grants ANALYTICS_STORAGE and denies the three ad
        // types.
        Map map = new EnumMap(FirebaseAnalytics.ConsentType.class);

        map.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                analytics ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        map.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                advertisement ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        map.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                advertisement ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        map.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                advertisement ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        this.analytics.setConsent(map);
        LogUtil.v(SdkLogTag.logTag, "Firebase updateConsent: " + advertisement + "," + analytics);
    }

}
