/*
 * Keeps at most one floating button per activity for the floating page URL from the client
 * parameters. show() finds the top non-SDK activity, or else the one given to init, and attaches a
 * button whose click opens WAFloatingWebActivity with that URL. It may also open the page at once.
 * hideAll() removes every button and resets the shared static isFloatingShown flag, which the
 * button's position listener also sets false.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.view.View;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 悬浮球管理：登录后在游戏页面上显示悬浮按钮，点击打开在线参数配置的浮窗页面，注销后隐藏。
 */
public class FloatingWebManager {

    /**
     * True while the button is shown in full (icon), false while it rests half hidden at the edge.
     */
    public static boolean isFloatingShown = false;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static FloatingWebManager instance;

    /**
     * Weak keys let the entry of a collected activity drop out without hideAll. The map also stops
     * show() from adding a second button to the same activity.
     */
    private final Map<Activity, FloatingButton> buttons = new WeakHashMap<>();
    /**
     * Fallback owner when no game activity is on top; it is held weakly, so it does not keep the
     * activity alive.
     */
    private WeakReference<Activity> initActivityRef;

    private FloatingWebManager() {
    }

    public static FloatingWebManager getInstance() {
        synchronized (FloatingWebManager.class) {
            if (instance == null) {
                instance = new FloatingWebManager();
            }
            return instance;
        }
    }

    public void init(Activity activity) {
        initActivityRef = new WeakReference<>(activity);
    }

    /**
     * Shows the button on the top game activity when a floating page URL is configured, and opens
     * the page by itself when the auto-open rule says so.
     */
    public void show() {
        // Kept final so the click listener can capture it; the same URL serves both the click and
        // the auto open.
        final String url = getFloatingPageUrl();
        if (StringUtil.isEmpty(url)) {
            LogUtil.d(LogTags.TAG, "FloatingWebManager", "show: no floating page url");
            return;
        }
        Activity activity = WAActivityLifecycleUtil.getInstance().getTopNotSdkActivity();
        if (activity == null && initActivityRef != null) {
            activity = initActivityRef.get();
        }
        // A finishing activity, or one that already has a button, gets nothing. A second show() on
        // the same activity therefore also skips the auto open.
        if (activity == null || activity.isFinishing() || buttons.containsKey(activity)) {
            return;
        }

        // FloatingRuleHelper sets the starting state; any later move sets it false.
        isFloatingShown = FloatingRuleHelper.isNeedShowButton();
        // A final copy of the activity, so the anonymous listeners can capture it.
        final Activity owner = activity;
        FloatingButton button = FloatingButton.create(owner, R.drawable.wa_sdk_ic_floating,
                R.drawable.wa_sdk_ic_floating_translucent, R.dimen.wa_sdk_dimen_size_56dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click passes false, while the auto open below passes true.
                        WAFloatingWebActivity.startActivity(owner, url, false);
                    }
                },
                new FloatingButton.PositionListener() {
                    @Override
                    public void onPositionChanged(int x, int y) {
                        // Once moved it rests at the edge.
                        isFloatingShown = false;
                    }
                });
        buttons.put(owner, button);

        // Reached only when a new button has just been made, so the auto open runs at most once
        // per activity until hideAll clears the map.
        if (FloatingRuleHelper.isNeedAutoShowWindow()) {
            WAFloatingWebActivity.startActivity(owner, url, true);
        }
    }

    /**
     * Removes every floating button, e.g. on logout.
     */
    public void hideAll() {
        // Loops over a copy of the values, then clears the map, so a later show() can create
        // buttons again for the same activities.
        for (FloatingButton button : new ArrayList<>(buttons.values())) {
            button.remove();
        }
        buttons.clear();
        isFloatingShown = false;
    }

    /**
     * Official platform packages (online parameter platformPackageType 1) may read the ad ids of
     * other apps.
     */
    public boolean isOfficialPackage() {
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // No client parameters yet means false.
        return parameter != null && parameter.getPlatformPackageType() == 1;
    }

    private String getFloatingPageUrl() {
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        // Missing parameters give an empty string, but a present result passes its field on as is,
        // which is null if it was never set.
        return parameter == null ? "" : parameter.getFloatingPageUrl();
    }
}
