/*
 * Keeps two in-app debug logs, plain timestamped text lines and styled event-report entries, and
 * shows a draggable "LOG" floating button on activities that opens or closes a log viewer
 * activity. The static entry points build each entry on the calling thread and post it to a
 * main-looper handler. The handler appends it to a bounded list and notifies registered watchers,
 * and the getters read those lists under the same locks. init must run first: it registers
 * lifecycle callbacks that track started activities, loads saved scroll and button-position
 * preferences, and listens for the viewer's close broadcast. Floating windows and tracked
 * activities share one key, class name plus hash code, so attach and remove stay paired per
 * activity.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.CharSequenceObservable;
import com.wa.sdk.wa.FloatingWindow;
import com.wa.sdk.wa.InputWatcher;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.track.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class WALogcat {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static WALogcat instance;

    /**
     * Floating windows by activity key; attach returns early on an existing key, so each activity
     * has at most one button.
     */
    private final LinkedHashMap floatingViews = new LinkedHashMap();
    /**
     * Started activities by the same key, kept so setAutoAttach can add or remove buttons on all
     * of them at once.
     */
    private final LinkedHashMap activities = new LinkedHashMap();

    /**
     * Bound to the main looper, so list appends and watcher notifications run on the UI thread
     * whatever thread logged the entry.
     */
    private final LogHandler handler = new LogHandler(Looper.getMainLooper());

    private CharSequenceObservable logObservers = new CharSequenceObservable();

    /**
     * Prefix of each text line: month-day, time and milliseconds.
     */
    private SimpleDateFormat timeFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss SSS", Locale.getDefault());

    private SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Applied to each list separately; when an append pushes the size past this, the oldest entry
     * is dropped, so each list holds at most 10000.
     */
    private int maxLogSize = 10000;
    /**
     * Text lines; the list itself is the lock for every read and write.
     */
    private final List logs = new ArrayList<>();
    /**
     * Styled event entries, guarded by their own lock.
     */
    private final List eventLogs = new ArrayList<>();

    private WASharedPrefHelper prefs;

    private boolean initialized = false;

    /**
     * Whether the viewer is showing; set by toggleLogcat and cleared by the close broadcast, so
     * the next button click picks open or close.
     */
    private boolean logcatOpen = false;

    private boolean logAutoScroll = false;
    private boolean eventAutoScroll = false;

    /**
     * When true, each activity start attaches a button; changed by setAutoAttach, enableAutoAttach
     * and detachFloatingButtonOnStop.
     */
    private boolean autoAttach = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity != null) {
                // Recorded before attaching so a later setAutoAttach can reach this activity too.
                activities.put(activity.getClass().getName() + activity.hashCode(), activity);
            }

            if (autoAttach) {
                attachFloatingButton(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                activities.remove(activity.getClass().getName() + activity.hashCode());
            }

            // Drops the activity's floating window and its map entry, so the destroyed activity is
            // no longer held by floatingViews.
            removeFloatingButton(activity);
        }
    };

    /**
     * The line is formatted here with the current time and posted to the handler; the list changes
     * later, on the main thread.
     */
    public static void logMessage(String tag, String msg) {
        getInstance().appendLog(tag, msg);
    }

    public static void logPlatformEvent(String platformName, String eventName, long sendTime, String sendContent) {
        getInstance().appendPlatformLog(
                platformName,
                eventName,
                sendTime,
                sendContent
        );
    }

    public static void logEventResult(Event event, long sendTime, long responseTime, WAResult result) {
        getInstance().appendEventResult(
                event,
                sendTime,
                responseTime,
                result
        );
    }

    /**
     * Locking on the class means concurrent first calls still create only one instance.
     */
    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (instance == null) {
                instance = new WALogcat();
            }

            return instance;
        }
    }

    private class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries a String text line, what 2 a SpannableStringBuilder event entry;
            // these codes must match the obtainMessage calls below.
            switch (msg.what) {
                case 1:
                    synchronized (logs) {
                        String log = (String) msg.obj;
                        logs.add(log);
                        // Trims after adding: with 10000 entries, adding the 10001st removes index
                        // 0, leaving the newest 10000.
                        if (logs.size() > maxLogSize) {
                            logs.remove(0);
                        }

                        // Watchers get the new line while the list lock is still held.
                        logObservers.notifyTextChangedSynchronized(log);
                    }
                    break;

                case 2:
                    synchronized (eventLogs) {
                        SpannableStringBuilder eventLog = (SpannableStringBuilder) msg.obj;
                        eventLogs.add(eventLog);
                        if (eventLogs.size() > maxLogSize) {
                            eventLogs.remove(0);
                        }

                        logObservers.notifyTextChanged(eventLog);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Does nothing after the first call. The activity passed in is already started, so it is not
     * put in activities until it starts again; enableAutoAttach attaches to it directly.
     */
    public void init(Activity activity) {
        if (initialized) {
            return;
        }

        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        prefs = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_config");
        logAutoScroll = prefs.getBoolean("log_auto_scroll", false);
        eventAutoScroll = prefs.getBoolean("event_auto_scroll", false);

        LocalReceiver receiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ghw.sdk.ACTION_LOGCAT_CLOSED");

        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.getApplication().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.getApplication().registerReceiver(receiver, filter);
        }

        initialized = true;
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Updates the open flag so toggleLogcat takes the right branch on the next click.
            if ("com.ghw.sdk.ACTION_LOGCAT_CLOSED".equals(action)) {
                logcatOpen = false;
            } else if ("com.ghw.sdk.ACTION_LOGCAT_OPENED".equals(action)) {
                logcatOpen = true;
            }
        }
    }

    /**
     * Saved at once when init has loaded prefs; before init the value lives only in memory and
     * init replaces it with the stored one.
     */
    public void setLogAutoScroll(boolean logAutoScroll) {
        this.logAutoScroll = logAutoScroll;

        if (prefs != null) {
            prefs.saveBoolean("log_auto_scroll", logAutoScroll);
        }
    }

    public boolean isLogAutoScroll() {
        return logAutoScroll;
    }

    public void setEventAutoScroll(boolean eventAutoScroll) {
        this.eventAutoScroll = eventAutoScroll;

        if (prefs != null) {
            prefs.saveBoolean("event_auto_scroll", eventAutoScroll);
        }
    }

    public boolean isEventAutoScroll() {
        return eventAutoScroll;
    }

    /**
     * Applies to every tracked activity; attach skips activities that already have a button and
     * remove skips those without one.
     */
    public void setAutoAttach(boolean autoAttach) {
        this.autoAttach = autoAttach;
        if (autoAttach) {
            Iterator iterator = activities.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Activity activity = (Activity) entry.getValue();
                attachFloatingButton(activity);
            }
        } else {
            Iterator iterator = activities.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Activity activity = (Activity) entry.getValue();
                removeFloatingButton(activity);
            }
        }
    }

    /**
     * Requires init; turns on auto attach for later starts and attaches to the given activity now.
     */
    public void enableAutoAttach(Activity activity) {
        if (!initialized) {
            return;
        }

        autoAttach = true;
        attachFloatingButton(activity);
    }

    /**
     * Turns auto attach off for later starts but removes only this activity's button.
     */
    public void detachFloatingButtonOnStop(Activity activity) {
        if (!initialized) {
            return;
        }

        autoAttach = false;
        removeFloatingButton(activity);
    }

    /**
     * Shows nothing unless LogUtil debug mode is on; it logs an error instead.
     */
    void attachFloatingButton(Activity activity) {
        if (!LogUtil.isDebugMode()) {
            LogUtil.e(LogTags.TAG, "Logcat--Debug mode not open, use LogUtil.setDebugMode(boolean) to set it");
            return;
        }

        String activityKey = activity.getClass().getName() + activity.hashCode();
        if (floatingViews.containsKey(activityKey)) {
            return;
        }

        // The window is put in the map before add() and taken out again if any step throws, so a
        // failed attempt leaves no key that would block a retry.
        try {
            FloatingWindow floatingWindow = new FloatingWindow();
            floatingWindow.ownerActivity = activity;
            floatingWindow.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            floatingWindow.layoutParams = createLayoutParams(activity);
            floatingWindow.floatingView = createEntryButton(activity);
            floatingViews.put(activityKey, floatingWindow);
            floatingWindow.add();
        } catch (Exception e) {
            floatingViews.remove(activityKey);
            LogUtil.e(LogTags.TAG, "WALogcat--" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * Does nothing when the activity has no button.
     */
    void removeFloatingButton(Activity activity) {
        String activityKey = activity.getClass().getName() + activity.hashCode();
        if (floatingViews.containsKey(activityKey)) {
            FloatingWindow floatingWindow = (FloatingWindow) floatingViews.get(activityKey);
            floatingWindow.remove();
            floatingViews.remove(activityKey);
        }
    }

    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Square window sized by a dimension resource; not focusable, so key input keeps going to
        // the activity's own window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.width = params.height =
                context.getResources().getDimensionPixelSize(R.dimen.wa_sdk_logcat_entry_size);

        params.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the top-left corner, the same values
        // the drag handler saves.
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // x、y 使用存储在SharedPreference中位置
        if (prefs != null) {
            // Falls back to 0,0 before any drag; before init prefs is null and x, y stay at their
            // defaults.
            params.x = prefs.getInt("debug_flow_button_x", 0);
            params.y = prefs.getInt("debug_flow_button_y", 0);
        }

        return params;
    }

    private Button createEntryButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundResource(R.drawable.wa_sdk_selector_btn_logcat_entry);
        button.setText("LOG");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setSingleLine();
        button.setMaxEms(2);
        button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLogcat(context);
            }
        });
        // Splits drag from click. DOWN returns false so the click listener still sees the gesture;
        // UP consumes the event, which suppresses the click, only when the finger ended more than
        // 5 px away on either axis.
        button.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0, downY = 0;
            float touchX = 0, touchY = 0;

            // status bar height
            int statusBarHeight = 0;
            boolean drag = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    int paramX, paramY;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw coordinates measure total travel; the view-local downX, downY
                            // give the grab point inside the button, so the button does not jump
                            // under the finger.
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            downX = event.getX();
                            downY = event.getY();

                            Rect frame = new Rect();
                            button.getWindowVisibleDisplayFrame(frame);
                            // frame.top is subtracted from raw y during MOVE, so the saved y is
                            // measured from the top of the visible frame rather than the screen.
                            statusBarHeight = frame.top;

                            drag = true;
                            return false;

                        case MotionEvent.ACTION_MOVE:
                            // Only the first move after DOWN can take this branch: if it lies
                            // within 5 px of the touch point, drag is cleared and the event is
                            // consumed without moving.
                            if (drag
                                    && Math.abs(event.getRawX() - touchX) < 5
                                    && Math.abs(event.getRawY() - touchY) < 5) {
                                drag = false;
                                return true;
                            }

                            // 拖动，位置和点击位置对齐
                            paramX = (int)(event.getRawX() - downX);
                            paramY = (int)(event.getRawY() - downY - statusBarHeight);

                            // 更新位置
                            prefs.saveInt("debug_flow_button_x", paramX);
                            prefs.saveInt("debug_flow_button_y", paramY);

                            // Moves the buttons of all activities, not just this one, so they
                            // share a single position.
                            updateFloatingPosition(paramX, paramY);

                            return true;

                        case MotionEvent.ACTION_UP:
                            // A short tap returns false and onClick fires; a move of more than 5
                            // px returns true, so a drag does not also toggle the viewer.
                            boolean click =
                                    Math.abs(event.getRawX() - touchX) > 5
                                    || Math.abs(event.getRawY() - touchY) > 5;

                            return click;
                    }
                } catch (Exception e) {
                }

                return false;
            }
        });
        return button;
    }

    /**
     * Each window's layoutParams object is changed in place and then reapplied through update().
     */
    private void updateFloatingPosition(int x, int y) {
        Iterator iterator = floatingViews.keySet().iterator();
        FloatingWindow floatingWindow;
        WindowManager.LayoutParams params;

        while (iterator.hasNext()) {
            floatingWindow = (FloatingWindow) floatingViews.get((String) iterator.next());
            params = floatingWindow.layoutParams;
            params.x = x;
            params.y = y;
            floatingWindow.update();
        }
    }

    /**
     * Closing sends a broadcast limited to this app's package; opening starts the viewer in a new
     * task. Either way the flag changes right away, without waiting for confirmation.
     */
    private void toggleLogcat(Context context) {
        if (logcatOpen) {
            Intent intent = new Intent("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
            intent.setPackage(context.getApplicationContext().getPackageName());
            context.sendBroadcast(intent);
            logcatOpen = false;
        } else {
            Intent intent = new Intent(context, LogcatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            logcatOpen = true;
        }
    }

    public void removeAllObservers() {
        logObservers.unregisterAll();
    }
    /**
     * A watcher already registered is not added again, so it is notified once per entry.
     */
    public void addObserver(InputWatcher watcher) {
        if (logObservers.containsObserver(watcher)) {
            return;
        }

        logObservers.registerObserver(watcher);
    }

    public void removeObserver(InputWatcher watcher) {
        if (logObservers.containsObserver(watcher)) {
            logObservers.unregisterObserver(watcher);
        }
    }

    /**
     * Builds a platform event entry. The first line, label plus platform name, gets a color chosen
     * by name; names outside the four listed get the fallback color.
     */
    void  appendPlatformLog(String platformName, String eventName, long sendTime, String sendContent) {
        SpannableStringBuilder sb = new SpannableStringBuilder("发送平台：");
        int color;

        sb.append(platformName);
        if ("APPSFLYER".equals(platformName)) {
            color = Color.GREEN;
        } else if ("CHARTBOOST".equals(platformName)) {
            color = Color.MAGENTA;
        } else if ("FACEBOOK".equals(platformName)) {
            color = Color.BLUE;
        } else if ("FIREBASE".equals(platformName)) {
            color = Color.parseColor("#FFC200");
        } else {
            color = Color.MAGENTA;
        }
        // The span ends at the current length and is exclusive, so text appended after it stays
        // uncolored.
        sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append("\n事件名称：");
        sb.append(eventName);
        sb.append("\n发送时间：");
        sb.append(dateFormat.format(new Date(sendTime)));
        sb.append("\n发送内容：");
        sb.append("\n" + sendContent);

        handler.sendMessage(handler.obtainMessage(2, sb));
    }

    /**
     * Builds the entry for an event sent by the SDK itself. When the event has a
     * required-parameter list, the check result and event name are colored red and those
     * parameters are bolded in the JSON. Context keys that fail the name pattern are listed in
     * red, and the response line is bolded when the code is not 200.
     */
    void appendEventResult(Event event, long requestTime, long responseTime, WAResult result) {
        SpannableStringBuilder sb = new SpannableStringBuilder("发送平台：");
        sb.append("GHW");
        sb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 获取当前event的必要参数
        String requiredParamsStr = null;
        String[] requiredParams = getRequiredParams(event.getEvent());
        String eventJsonOutput = event.formatOutput();

        if (requiredParams != null) {
            requiredParamsStr = checkParams(event, requiredParams);

            sb.append("\n事件校验：" + requiredParamsStr);
            sb.append("\n事件名称：" + event.getEvent());
            // A second red span from index 0 now also covers the check and name lines.
            sb.setSpan(new ForegroundColorSpan(Color.RED), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append("\n发送时间：" + dateFormat.format(new Date(requestTime)) + "\n发送内容：" + "\n" + eventJsonOutput);
            // Ranges are indices into eventJsonOutput, not into sb.
            ArrayList<int[]> paramRanges = findParamRanges(event, eventJsonOutput, requiredParams);

            // 通过参数名称，找到它的值，设置为粗体
            int offset = sb.length() - eventJsonOutput.length();
            Iterator paramRangesIt = paramRanges.iterator();
            while (paramRangesIt.hasNext()) {
                int[] paramRange = (int[]) paramRangesIt.next();
                sb.setSpan(new StyleSpan(Typeface.BOLD), paramRange[0] + offset, paramRange[1] + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            sb.append("\n事件名称：");
            sb.append(event.getEvent());
            sb.append("\n发送时间：");
            sb.append(dateFormat.format(new Date(requestTime)));
            sb.append("\n发送内容：");
            sb.append("\n" + eventJsonOutput);
        }

        // 检查参数名称是否合法
        ArrayList<String> errorParams = new ArrayList();
        // Only context keys are checked; each must be one or more ASCII letters, digits or
        // underscores, so a key such as "item-name" goes into the error list.
        if (event.getContext() != null && !event.getContext().keySet().isEmpty()) {
            Iterator eventContentIt = event.getContext().keySet().iterator();

            while(eventContentIt.hasNext()) {
                String eventContentKey = (String) eventContentIt.next();

                if (!Pattern.matches("^[a-zA-Z0-9_]+$", eventContentKey)) {
                    errorParams.add(eventContentKey);
                }
            }

            if (!errorParams.isEmpty()) {
                int start = sb.length();
                sb.append("\n错误参数名：" + errorParams.toString());
                int end = sb.length();
                sb.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        sb.append("\n返回时间：" + dateFormat.format(new Date(responseTime)));
        sb.append("\n返回内容：");
        sb.append("code = ").append(String.valueOf(result.getCode()))
                .append("，msg = ").append(result.getMessage());

        // 加粗
        if (result.getCode() != 200) {
            // The last newline starts the response line, so the bold covers that line through the
            // end.
            int index = sb.toString().lastIndexOf("\n");
            sb.setSpan(new StyleSpan(Typeface.BOLD), index, sb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        handler.sendMessage(handler.obtainMessage(2, sb));
    }

    /**
     * Returns null for events with no check, and the caller then uses the plain layout. An empty
     * array still takes the checked layout and reports nothing. In the default branch the
     * level-event match ignores case, but the tutorial match does not.
     */
    private String[] getRequiredParams(String eventName) {
        String[] requiredParams = null;
        switch (eventName) {
            case "ghw_user_create" :
                requiredParams = new String[]{
                        "serverId",
                        "gameUserId",
                        "level",
                        "nickname",
                        "registerTime"};
                break;
            case "ghw_user_import" :
                requiredParams = new String[]{
                        "serverId",
                        "gameUserId",
                        "isFirstEnter"};
                break;

            case "ghw_user_info_update" :
                requiredParams = new String[]{
                        "serverId",
                        "gameUserId",
                        "nickname"};
                break;

            case "ghw_level_achieved" :
                requiredParams = new String[] {
                        "level"};
                break;

            case "ghw_purchase" :
                requiredParams = new String[]{
                        "itemName",
                        "itemAmount",
                        "price"
                };
                break;

            case "ghw_initiated_purchase" :
                requiredParams = new String[]{
                };
                break;

            default:
                if (eventName.toLowerCase().contains("ghw_self_lv")) {
                    requiredParams = new String[] {
                            "level"};
                } else if (eventName.contains("ghw_self_tutorial_completed")) {
                    requiredParams = new String[]{
                    };
                }
                break;
        }

        return requiredParams;
    }

    /**
     * Appends one line per failing parameter. Names without a case here, such as level, never
     * fail, and an empty result becomes the "passed" label.
     */
    private String checkParams(Event event, String... requiredParams) {
        Map<String, Object> eventContent = event.getContext();
        String returnValue = null;
        StringBuilder sb = new StringBuilder();


        // 定义错误信息
        int i = 0;
        while (i < requiredParams.length) {
            String requiredParam = requiredParams[i];
            Object requiredValue = null;
            switch (requiredParam) {
                case "userId" :
                    String userId = event.getUserId();
                    // "-1" counts as unset, the same as null or empty.
                    if (TextUtils.isEmpty(userId) || "-1".equals(userId)) {
                        sb.append("\n◆" + requiredParam + "：未设置；当前值：").append(userId);
                    }
                    break;

                case "serverId" :
                    String serverId = event.getServerId();
                    if (TextUtils.isEmpty(serverId) || "_unknown".equals(serverId)) {
                        sb.append("\n◆" + requiredParam + "：未设置；当前值：").append(serverId);
                    }
                    break;

                case "gameUserId" :
                    String gameUserId = event.getGameUserId();
                    if (TextUtils.isEmpty(gameUserId) || "-1".equals(gameUserId)) {
                        sb.append("\n◆" + requiredParam + "：未设置；当前值：").append(gameUserId);
                    }
                   break;

                case "isFirstEnter" :
                    // A missing value becomes the string "null" and fails. Only values whose
                    // string form is exactly "1" or "0" pass, so Integer 1 passes and Double 1.0
                    // fails.
                    String isFirstEnter = String.valueOf(eventContent.get(requiredParam));
                    if (!"1".equals(isFirstEnter) && !"0".equals(isFirstEnter)) {
                        sb.append("\n◆" + requiredParam + "：非0或1；当前值：").append(isFirstEnter);
                    }
                    break;

                case "registerTime" :
                    requiredValue = eventContent.get(requiredParam);
                    // The string form must be exactly 13 characters: a 13-digit millisecond Long
                    // passes, a 10-digit seconds value fails.
                    if (requiredValue == null || (requiredValue != null && requiredValue.toString().length() != 13)) {
                        sb.append("\n◆" + requiredParam + "：长度不等于13；当前值：").append(requiredValue);
                    }
                    break;

                case "price" :
                    requiredValue = eventContent.get(requiredParam);
                    // Any Number passes, Integer included.
                    if (requiredValue == null || (!(requiredValue instanceof Number))) {
                        sb.append("\n◆" + requiredParam + "：不为float；当前值：").append(requiredValue);
                    }
                    break;

                case "itemAmount" :
                    requiredValue = eventContent.get(requiredParam);
                    // Only an Integer passes; a Long or Double with the same value fails.
                    if (requiredValue == null || (!(requiredValue instanceof Integer))) {
                        sb.append("\n◆" + requiredParam + "：不为int；当前值：").append(requiredValue);
                    }
                    break;

                case "nickname" :
                case "itemName" :
                    requiredValue = eventContent.get(requiredParam);
                    if (requiredValue == null || "".equals(requiredValue)) {
                        sb.append("\n◆" + requiredParam + "：为空；当前值：").append(requiredValue);
                    }
                    break;

                default:
                    break;
            }

            i++;
        }

        returnValue = sb.toString();

        if (TextUtils.isEmpty(returnValue)) {
            returnValue = "校验正常";
        }

        return returnValue;
    }

    /**
     * Searches for the first occurrence of each name as a plain substring and returns a [start,
     * end) pair. start is one char before the name, the opening quote. end is the end of the
     * value, but never less than start plus name length plus 3. For {"level":5}, "level" is found
     * at 2, so start is 1; "5" is found at 9, so end is 10 and the range covers "level":5 with its
     * quotes.
     */
    private ArrayList findParamRanges(Event event, String eventJson, String... requiredParams) {
        Map<String, Object> eventContent = event.getContext();

        ArrayList<int[]> resultRanges = new ArrayList();
        // 获取参数名的range
        int i = 0;
        while (i < requiredParams.length) {
            int start = 0, end = 0;

            String requiredParam = requiredParams[i];
            start = eventJson.indexOf(requiredParam);

            if (start != -1) {
                start -= 1; //左侧引号
                String requiredValue = null;
                switch (requiredParam) {
                    case "userId" :
                        requiredValue = event.getUserId();
                        break;

                    case "serverId" :
                        requiredValue = event.getServerId();
                        break;

                    case "gameUserId" :
                        requiredValue = event.getGameUserId();
                        break;

                    default:
                        requiredValue = eventContent.get(requiredParam) != null ? eventContent.get(requiredParam).toString() : "";
                        break;
                }

                // With an empty value, indexOf returns start, so end falls back to the minimum of
                // name length plus 3.
                if (requiredValue == null) {
                    requiredValue = "";
                }

                int valStart = eventJson.indexOf(requiredValue, start);
                end = Math.max(valStart + requiredValue.length(), start + requiredParam.length() + 3); //右侧引号

                int[] resultRange = new int[2];
                resultRange[0] = start;
                resultRange[1] = end;

                resultRanges.add(resultRange);
            }

            i++;
        }

        return resultRanges;
    }

    /**
     * Only clears the list; no watcher is notified here.
     */
    public void clearLogs() {
        synchronized (logs) {
            logs.clear();
        }
    }

    /**
     * index must be within [0, getLogCount()); the handler can drop entries from the front between
     * the two calls, which shifts indices.
     */
    public String getLog(int index) {
        synchronized (logs) {
            return (String) logs.get(index);
        }
    }

    public int getLogCount() {
        synchronized (logs) {
            return logs.size();
        }
    }

    public void clearEventLogs() {
        synchronized (eventLogs) {
            eventLogs.clear();
        }
    }

    /**
     * Returns the stored builder itself, so changes made by a caller show up in the list.
     */
    public SpannableStringBuilder getEventLog(int index) {
        synchronized (eventLogs) {
            return (SpannableStringBuilder) eventLogs.get(index);
        }
    }

    public int getEventLogCount() {
        synchronized (eventLogs) {
            return eventLogs.size();
        }
    }

    /**
     * Format is timestamp, "/", tag, a space, then the message; the time is taken when this is
     * called, not when the handler runs.
     */
    void appendLog(String tag, String msg) {
        String log = new StringBuilder(timeFormat.format(new Date()))
                .append("/")
                .append(tag).append(" ").append(msg).toString();
        handler.sendMessage(handler.obtainMessage(1, log));
    }
}
