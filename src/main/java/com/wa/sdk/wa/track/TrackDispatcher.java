/*
 * Collects app events and sends them through a single lazily created dispatcher. recordEvent
 * stamps each event with identity fields from WASdkProperties and shared device properties,
 * renames it, and posts it on the executor. An event that fails or finds no network is pushed onto
 * a disk queue, which sendNextCachedEvent drains one event at a time. Session events take a
 * separate path: activity lifecycle callbacks and a five-minute handler message build them, and
 * scheduleRetry reposts them with growing delays instead of queueing them. init must succeed
 * first, since recordEvent drops every event until it has.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WAActivityManager;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAEventType;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.EventQueue;
import com.wa.sdk.wa.HttpTrackSender;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.SdkException2;
import com.wa.sdk.wa.SequenceNumberGenerator;
import com.wa.sdk.wa.TrackEventHandler;
import com.wa.sdk.wa.WASdkException;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements Handler.Callback so the main-looper handler passes message 1, the session heartbeat,
 * to handleMessage.
 */
public final class TrackDispatcher implements Handler.Callback {
    
    private WASharedPrefHelper sharedPrefHelper;
    
    /**
     * Activities currently started, guarded by the set's own lock; going from empty to one opens a
     * session, and going back to empty closes it.
     */
    private final Set<Activity> activeActivities = new HashSet<Activity>();
    
    /**
     * Main-looper handler used both for the heartbeat message and for delayed retry runnables; the
     * runnables carry no what code of 1, so removing message 1 never cancels a pending retry.
     */
    private final Handler handler;
    
    /**
     * Properties attached to every event and session event: device attributes filled once in
     * collectDeviceInfo, the network type refreshed by the observer, and level reread before each
     * send.
     */
    private final Map<String, Object> commonProperties = new HashMap<String, Object>();
    
    /**
     * Maps a local event name to the name sent to the server, read from the app's wa_event_mapping
     * XML resource; stays empty when that resource is absent.
     */
    private final Map<String, String> eventNameMapping = new HashMap<String, String>();
    
    /**
     * Shared by every Event built here; init points it at the manifest base URL plus /v3.do before
     * any event is recorded.
     */
    private TrackEventHandler httpSender;
    
    /**
     * Disk-backed store for events that could not be sent; null when EventQueue.open returned
     * null, in which case events are neither cached nor replayed.
     */
    private EventQueue eventQueue;
    
    /**
     * Becomes true only after init has passed the base URL check and finished setup; recordEvent
     * ignores events while it is false.
     */
    private boolean initialized = false;
    
    /**
     * String values of the static fields of WAEventType and CustomEventType; names in this set are
     * sent as they are instead of getting the ghw_self_ prefix.
     */
    private Set<String> reservedEventNames = new HashSet<String>();
    
    /**
     * Start of the current foreground session, reused as startTime in the heartbeat and end
     * session events.
     */
    private long sessionStartTime = System.currentTimeMillis();
    
    /**
     * True between init and the next first-activity start, so that start reuses the session id
     * init just created instead of making another.
     */
    private boolean sessionIdUpdated = false;
    
    /**
     * True while a chain of cached sends is in flight; a repeated init only restarts the replay
     * when it is false, so two chains do not run at once.
     */
    private boolean eventSending = false;
    
    private static TrackDispatcher instance;
    
    /**
     * Refreshes the network property when connectivity returns; a lost connection leaves the last
     * known type in place.
     */
    private WANetworkObserver networkObserver = new WANetworkObserver() {

        @Override
        public void onNetworkStateChanged(boolean available, NetworkInfo prevNetwork, NetworkInfo currNetwork) {
            if (!available) {
                return;
            }
            NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
            // _unknown marks a missing current network, the same marker collectDeviceInfo uses.
            commonProperties.put("network", networkInfo == null ? "_unknown" : networkInfo.getTypeName());
        }
    };

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        // Only the first started activity opens a session: it sends a type 0 session event and
        // restarts the five-minute heartbeat. For example, a session opened at T and closed at
        // T+12 minutes sends type 0 at T, type 2 at T+5 and T+10, and type 1 at T+12.
        public void onActivityStarted(Activity activity) {
            synchronized (activeActivities) {
                if (activeActivities.size() < 1) {
                    // Skipped once right after init, which has already made a new session id; the
                    // flag is then cleared so later returns from the background get a fresh id.
                    if (!sessionIdUpdated) {
                        WASdkProperties.getInstance().updateSessionId();
                    }
                    sessionIdUpdated = false;
                    sessionStartTime = System.currentTimeMillis();
                    sendSessionEvent(activity, sessionStartTime, sessionStartTime, 0);
                    // Clears any heartbeat still pending so only one periodic chain runs.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    
                    Message msg = Message.obtain();
                    msg.obj = activity;
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, 5 * 60 * 1000);
                }
                // Added after the size check so the check reflects whether any other activity was
                // already started.
                activeActivities.add(activity);
            }
        }

        public void onActivityResumed(Activity activity) {
            WAActivityManager.getInstance().setCurrentActivity(activity);
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
            synchronized (activeActivities) {
                // Removal comes first so that stopping the last activity leaves the set empty and
                // closes the session.
                activeActivities.remove(activity);
                if (activeActivities.size() < 1) {
                    // Cancelling the heartbeat ends the type 2 events; the type 1 event then spans
                    // the whole session, from sessionStartTime to now.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    sendSessionEvent(activity, sessionStartTime, System.currentTimeMillis(), 1);
                }
            }
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }

    };

    private TrackDispatcher() {
        // The main looper with this class as callback means heartbeat messages reach handleMessage
        // on the main thread.
        handler = new Handler(Looper.getMainLooper() ,this);
        httpSender = new HttpTrackSender(8000);
        // Reserved names come from static fields and need no Context, so they load here rather
        // than in init.
        loadReservedEventNames();
    }

    public static TrackDispatcher getInstance() {
        // Locks on the class so concurrent first calls still create one instance.
        synchronized (TrackDispatcher.class) {
            if (null == instance) {
                instance = new TrackDispatcher();
            }
            return instance;
        }
    }
    
    /**
     * Builds a ghw_session event with value 0, numbered from the heartbeat sequence rather than
     * the event sequence, carrying startTime, nowTime and sessionType (0 open, 2 heartbeat, 1
     * close). It goes through scheduleRetry with count 0, so it is posted without delay and
     * retried rather than cached when sending fails.
     */
    private void sendSessionEvent(Activity activity, long sessionStartTime, long currentTime, int sessionType) {
    	Event sEvent = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), httpSender, "ghw_session", 0);
        sEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        sEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        sEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
        sEvent.setUserId(WASdkProperties.getInstance().getUserId());
        sEvent.setServerId(WASdkProperties.getInstance().getServerId());
        sEvent.setEventOrder(SequenceNumberGenerator.getInstance().nextHeartbeatId());
        sEvent.setPublishChannel(WAUserProxy.getCurrChannel());
        // level can change during play, so it is reread into the shared map before each send.
        commonProperties.put("level", WASdkProperties.getInstance().getLevel());
        sEvent.addUserDefine(commonProperties);
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("startTime", sessionStartTime);
        param.put("nowTime", currentTime);
        param.put("sessionType", sessionType);
        sEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        sEvent.addUserDefine(param);
        scheduleRetry(sEvent, 0);
    }

    /**
     * Fills commonProperties with values that stay fixed for the process, plus the current network
     * and level, which other code refreshes later.
     */
    private void collectDeviceInfo(Context context) {

        commonProperties.put("tz", WAUtil.getTimeZone());
        commonProperties.put("device", Build.DEVICE);
        commonProperties.put("product", Build.PRODUCT);
        commonProperties.put("model", Build.MODEL);
        commonProperties.put("deviceBrand", Build.BRAND);
        commonProperties.put("deviceType", Build.BRAND + " " + Build.MODEL);

        TelephonyManager telephoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // _unknown is used when no telephony service is returned.
        commonProperties.put("op", telephoneMgr == null ? "_unknown" : telephoneMgr.getNetworkOperatorName());
        NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
        commonProperties.put("network", networkInfo == null ? "_unknown" : networkInfo.getTypeName());
        commonProperties.put("os", "Android " + Build.VERSION.RELEASE);

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Concatenation starts from a String, so width 1080 and height 1920 become the text
        // 1080*1920.
        commonProperties.put("resolution", "" + dm.widthPixels + '*' + dm.heightPixels);

        commonProperties.put("level", WASdkProperties.getInstance().getLevel());
    }

    /**
     * Stores a failed or offline event for a later replay; does nothing without a queue, and an
     * event named ghw_heartbeat is never cached.
     */
    private void cacheEvent(Event event) {
        if (eventQueue == null || null == event) {
            return;
        }
        if ("ghw_heartbeat".equals(event.getEvent())) {
            return;
        }
        eventQueue.push(event);
    }

    /**
     * Posts an EventRetryTask after prevRetryCount minutes: count 0 runs at once, 1 after one
     * minute, 2 after two and 3 after three. The task posted with count 4 runs after four minutes
     * and drops the event.
     */
    synchronized void scheduleRetry(Event event, int prevRetryCount) {
        handler.postDelayed(new EventRetryTask(this, prevRetryCount, event), (prevRetryCount * 60 * 1000));
    }

    /**
     * A replayed cached event reports success (code 200) or failure to the queue and then moves on
     * to the next cached event whatever the outcome. A fresh event is cached only when its code is
     * not 200.
     */
    private void handleResponse(final Event post, final WAResult<String> res, boolean sendCached) {
        if (sendCached) {
            eventQueue.onSendResult(200 == res.getCode());
            sendNextCachedEvent();
        } else {
            if (200 != res.getCode()) {
                cacheEvent(post);
            }
        }
    }

    /**
     * Sends on the WAExecutor so the caller does not wait for the request. The two SDK exception
     * kinds become codes 404 and 408, so handleResponse receives a result for either.
     */
    private synchronized void postEvent(final Event event, final boolean sendCached) {
        WAExecutor.getInstance().addExecTask(new Runnable() {

            @Override
            public void run() {
                long requestBeginTime = System.currentTimeMillis();
                WAResult<String> res = null;
                try {
                    res = event.post();
                } catch (SdkException2 e) {
                    res = new WAResult<String>(404, "Network error!");
                } catch (WASdkException e) {
                    res = new WAResult<String>(408, "Http request timeout!");
                }
                LogUtil.i(LogTags.TAG, "WASdkTrack--Response Code: " + res.getCode() + " -- EventName:" + event.getEvent());
                WALogcat.logEventResult(event, requestBeginTime, System.currentTimeMillis(), res);
                handleResponse(event, res, sendCached);
            }
        });
    }

    /**
     * Replays the queue one event per round. It peeks the head, posts it with sendCached true, and
     * handleResponse calls back here after the result, so the next event starts only when the
     * previous one has finished. eventSending stays true through the chain and is cleared when the
     * queue is empty or the network is down; the replay then waits for a later init call.
     */
    private void sendNextCachedEvent() {
        if (eventQueue == null) {
            return;
        }
        eventSending = true;
        // The head is peeked, not popped; the outcome reaches the queue through onSendResult once
        // the send completes.
        Object headV2 = eventQueue.peek();
        if (null == headV2) {
            eventSending = false;
            return;
        }
        Event event = (Event) headV2;
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            postEvent(event, true);
        } else {
            eventSending = false;
            LogUtil.e(LogTags.TAG, "WASdkTrack--No network connection: " + event.getEvent());
        }
    }
    
    /**
     * True only when the parser sits on a start tag with the given name.
     */
    private boolean isParseTagByLocalName(XmlPullParser parser, String localName) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG && localName.equals(parser.getName());
    }

    /**
     * Reads the app's wa_event_mapping XML into eventNameMapping. An item start tag gives the key
     * from its first attribute, the text that follows gives the value, and the next end tag stores
     * the pair if both are non-empty. For example, an item whose first attribute is login and
     * whose text is user_login maps login to user_login. A missing resource leaves the map empty,
     * and a parse error is logged, keeping the pairs read so far.
     */
    private void loadEventMapping(Context context) {
        int xmlResId = context.getResources().getIdentifier("wa_event_mapping", "xml", context.getPackageName());
        if (xmlResId == 0) {
            LogUtil.d(LogTags.TAG, "WASdkTrack--No custom event type mapping file named \"wa_event_mapping.xml\" found in res/xml folder");
            return;
        }

        try {
            XmlResourceParser in = context.getResources().getXml(xmlResId);
            int eventType = in.getEventType();
            String key = "", value = "";
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (isParseTagByLocalName(in, "item")) {
                        key = in.getAttributeValue(0);
                    }
                    break;
                case XmlPullParser.TEXT:
                    value = in.getText();
                    break;
                case XmlPullParser.END_TAG:
                    if(!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
                        eventNameMapping.put(key, value);
                    }
                    // Reset at every end tag so a key or text from one element never pairs with
                    // another.
                    key = "";
                    value = "";
                    break;
                }
                eventType = in.next();
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        } catch (XmlPullParserException e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(LogTags.TAG, LogUtil.getStackTrace(e));
        }
    }

    /**
     * Opens the queue at track/event under the external cache dir and sets its capacity to 20; a
     * null result leaves caching off.
     */
    private void initEventCache(Context context) {
        eventQueue = EventQueue.open(new File(FileUtil.getExternalCacheDir(context), "/track/event"));
        if (eventQueue != null) {
            eventQueue.setCapacity(20);
        }
    }
    
    /**
     * Collects by reflection the string value of every static field of WAEventType and
     * CustomEventType. setAccessible lets non-public constants be read, and a field that cannot be
     * read is logged and skipped. The bare ghw_self_ value is left out so the prefix itself is not
     * treated as a reserved name.
     */
    private void loadReservedEventNames() {
        synchronized (reservedEventNames) {
            Map<String, Field> fieldsMap = BeanRefUtil.getFields(WAEventType.class);
            for (Map.Entry<String, Field> entry : fieldsMap.entrySet()) {
                try {
                    Field field = entry.getValue();
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        Object objValue = field.get(null);
                        String name = String.valueOf(objValue);
                        if ("ghw_self_".equals(name)) {
                            continue;
                        }
                        if (!StringUtil.isEmpty(name)) {
                            reservedEventNames.add(name);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            fieldsMap = BeanRefUtil.getFields(CustomEventType.class);
            for (Map.Entry<String, Field> entry : fieldsMap.entrySet()) {
                try {
                    Field field = entry.getValue();
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        Object objValue = field.get(null);
                        String name = String.valueOf(objValue);
                        if ("ghw_self_".equals(name)) {
                            continue;
                        }
                        if (!StringUtil.isEmpty(name)) {
                            reservedEventNames.add(name);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Turns an app event into an Event for this tracker's channel and either sends it or caches it
     * when offline. It returns without sending if init has not finished, if the event disables the
     * channel, or if the event has no name for it. Values come from the channel's own values,
     * falling back to the event's default values.
     */
    synchronized void recordEvent(Context context, WAEvent event) {
        if (!initialized) {
            LogUtil.d(LogTags.TAG, "WASdkTrack--Uninitialized or initialize failed");
            return;
        }

        boolean channelEnabled = event.isChannelEnabled("WINGA");
        if (!channelEnabled) {
        	LogUtil.d(LogTags.TAG, "WASdkTrack--WA track was disabled by event :"+event.getDefaultEventName());
            return;
        }

        String eventName = event.getChannelEventName("WINGA");
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(LogTags.TAG, "WASdkTrack--Error: eventName was null");
            return;
        }

        Map<String, Object> eventValue = event.getChannelEventValues("WINGA");
        if (eventValue == null) {
            eventValue = event.getDefaultEventValues();
        }
        
        // Account events carry an osign field: the MD5 hex of app id, app key, user id, server id
        // and device id, joined in that order without separators. If MD5 is unavailable, the event
        // is dropped.
        if ("ghw_user_create".equals(eventName) || "ghw_user_info_update".equals(eventName)) {
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId())
              .append(WASdkProperties.getInstance().getSdkAppKey())
              .append(WASdkProperties.getInstance().getUserId())
              .append(WASdkProperties.getInstance().getServerId())
              .append(WASdkProperties.getInstance().getDeviceId());
            try {
                String key = WAUtil.getMD5Hex(sb.toString());
                eventValue.put("osign", key);
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "EventName \"" + eventName + "\" get osign error: " + LogUtil.getStackTrace(e));
                return;
            }
        }
        // An import that names a server updates the SDK server id first, so this event and later
        // ones carry it.
        if ("ghw_user_import".equals(eventName) && eventValue.containsKey("serverId")) {
        	String serverId = String.valueOf(eventValue.get("serverId"));
        	if( !StringUtil.isEmpty(serverId)){
        		WASdkProperties.getInstance().setServerId(serverId);
        	}
        }
        
        String remoteEventName = eventName;
        
        // Mapped names win; other unknown custom events get the self prefix
        if (eventNameMapping.containsKey(remoteEventName)) {
            remoteEventName = eventNameMapping.get(remoteEventName);
        } else if (!reservedEventNames.contains(remoteEventName) && !remoteEventName.startsWith("ghw_self_") && !remoteEventName.equals("iap_self_hand_transaction_event ")) {
            remoteEventName = "ghw_self_" + remoteEventName;
        }
        // The identifiers below are read when the event is recorded, so they reflect the user and
        // server current at that moment.
        Event sEvent = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), httpSender, remoteEventName, event.getChannelValue("WINGA"));
        sEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        sEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
        sEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        sEvent.setUserId(WASdkProperties.getInstance().getUserId());
        sEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        sEvent.setServerId(WASdkProperties.getInstance().getServerId());
        // Ordinary events take numbers from the event sequence; session events use the separate
        // heartbeat sequence.
        sEvent.setEventOrder(SequenceNumberGenerator.getInstance().nextEventId());
        
        commonProperties.put("level", WASdkProperties.getInstance().getLevel());
        sEvent.addUserDefine(commonProperties);
        sEvent.addUserDefine(eventValue);
        
        // An online event is posted at once and cached only if the post fails; an offline event
        // goes straight to the queue, with no retry timer.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            postEvent(sEvent, false);
        } else {
            LogUtil.e(LogTags.TAG, "WASdkTrack--No network connection: " + eventName);
            cacheEvent(sEvent);
        }
    }

    synchronized void startHeartBeat() {
    }

    synchronized void stopHeartBeat() {
    }

    /**
     * The first successful call does the full setup. It requires the com.wa.sdk.track.BASE_URL
     * manifest value and throws IllegalStateException when it is missing. It then configures the
     * sender, collects device data, loads the mapping and queue, replays cached events and hooks
     * the activity callbacks, before marking itself initialized and recording ghw_startup. Later
     * calls only refresh the app session id, record another ghw_startup and, if no replay is
     * running, reset the queue and replay it.
     */
    public synchronized void init(Context context) {

        // These two steps run on every call, so each init, first or repeated, produces a new app
        // session id.
        SequenceNumberGenerator.getInstance().init(context);
        WASdkProperties.getInstance().updateAppSessionId();
        if (initialized) {
            WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_startup").build();
            recordEvent(context, event);
            if (eventQueue != null && !eventSending) {
                eventQueue.reset();
                sendNextCachedEvent();
            }
            return;
        }
        // The application context is used from here on; the cast that registers lifecycle
        // callbacks requires it to be an Application instance.
        Context appContext = context.getApplicationContext();
        sharedPrefHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_track_config");
        WANetworkManager.getInstance().registerNetworkObserver(networkObserver);
        String baseUrl = WAUtil.getMataDataFromManifest(appContext, "com.wa.sdk.track.BASE_URL");
        if (StringUtil.isEmpty(baseUrl)) {
            throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
        }
        httpSender.setSourceName(baseUrl + "/v3.do");
        collectDeviceInfo(appContext);
        loadEventMapping(appContext);
        initEventCache(appContext);
        sendNextCachedEvent();
        
        ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // Set before recording ghw_startup, since recordEvent ignores events until this is true.
        initialized = true;
        // Creates the session id now and marks it, so the first activity start after init keeps
        // it.
        if (!sessionIdUpdated) {
            WASdkProperties.getInstance().updateSessionId();
            sessionIdUpdated = true;
        }
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_startup").build();
        recordEvent(context, event);
    }

	/**
	 * Handles heartbeat message 1: it sends a type 2 session event spanning sessionStartTime to
	 * now and posts the next heartbeat five minutes later, repeating until the last activity
	 * stops. Other messages return false so the handler's own handling applies. Retry runnables
	 * never arrive here, because the handler runs posted runnables directly.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Activity activity = (Activity) msg.obj;
	        sendSessionEvent(activity, sessionStartTime, System.currentTimeMillis(), 2);
			Message heartBeatMsg = Message.obtain();
			heartBeatMsg.obj = activity;
			heartBeatMsg.what = 1;
			handler.sendMessageDelayed(heartBeatMsg, 5 * 60 * 1000);
			return true;
		}
		return false;
	}
}
