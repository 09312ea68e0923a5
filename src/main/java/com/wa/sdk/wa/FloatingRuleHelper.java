/*
 * Decides, from server client parameters and values stored in the "wa_sdk_config" preferences,
 * whether the floating page should open by itself and whether the floating button should be shown.
 * The date-based and first-show branches save their marker when they return true. A second call on
 * the same day, or after the first show, then returns false.
 */
package com.wa.sdk.wa;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.TimeUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;

/**
 * 悬浮窗相关规则判断
 */
public abstract class FloatingRuleHelper {
    /**
     * 是否需要自动展开悬浮窗
     *
     * @return true - 展开
     */
    static boolean isNeedAutoShowWindow() {
        // While the floating page is open, it never asks to auto-open again.
        if (WAFloatingWebActivity.IS_SHOWING) {
            LogUtil.d(LogTags.TAG, "WAFloatingRuleHelper", "isNeedAutoShowWindow: Floating 展示中");
            return false;
        }
        int autoShowControl = WASdkOnlineParameter.getInstance().getClientParameter().getFloatingPageAutoOpen();
        // Only the value 1 enables auto-open; any other value returns false.
        if (autoShowControl == 1) {
            Context context = WASdkProperties.getInstance().getApplicationContext();
            WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");

            boolean donotRemind = prefHelper.getBoolean("sp_key_floating_do_not_remind", false);
            if (!donotRemind) {
                // A stored time of 0 is not today, so the first call returns true and saves the
                // current time.
                long timeMillis = prefHelper.getLong("sp_key_floating_window_auto_show_date", 0);
                boolean isToday = TimeUtils.isToday(timeMillis);
                LogUtil.d(LogTags.TAG, "WAFloatingRuleHelper", "isNeedAutoShowWindow: " +
                        "不再提醒：" + donotRemind
                        + ", 今日已打开：" + isToday + " , Time:" + timeMillis);
                if (!isToday) {
                    prefHelper.saveLong("sp_key_floating_window_auto_show_date", System.currentTimeMillis());
                }
                return !isToday;
            }
            // 两个字段不一致，代表更新过状态
            String refreshRemote = prefHelper.getString("sp_key_floating_page_refresh_auto_open", "");
            // When the user opted out, auto-open depends only on the remote and local refresh
            // markers differing. This method never writes either marker, so repeated calls keep
            // returning the same answer.
            String refreshLocal = prefHelper.getString("sp_key_floating_local_refresh_auto_open", "");
            boolean isChange = !refreshLocal.equals(refreshRemote);
            LogUtil.d(LogTags.TAG, "WAFloatingRuleHelper", "isNeedAutoShowWindow: " +
                    "不再提醒：" + donotRemind
                    + ", 状态刷新：" + isChange + ", Remote:" + refreshRemote + ", Local:" + refreshLocal);
            return isChange;
        }
        return false;
    }

    /**
     * 判断是否需要显示悬浮窗按钮
     *
     * @return true - 需要显示
     */
    static boolean isNeedShowButton() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");

        int control = WASdkOnlineParameter.getInstance().getClientParameter().getFloatingPageControl();
        // The first-show flag defaults to true and is cleared on the first call, so this branch
        // returns true once for as long as the preferences last.
        if (control == 1) {
            // 1-安装首次
            boolean firstShow = prefHelper.getBoolean("sp_key_floating_page_first_show", true);
            LogUtil.d(LogTags.TAG, "WAFloatingRuleHelper", "展示按钮 - 安装首次：" + firstShow);
            if (firstShow) {
                prefHelper.saveBoolean("sp_key_floating_page_first_show", false);
            }
            return firstShow;
        } else if (control == 2) {
            // 2-每天展示
            long lastShowMillis = prefHelper.getLong("sp_key_floating_button_full_show_date", 0);
            boolean isToday = TimeUtils.isToday(lastShowMillis);
            LogUtil.d(LogTags.TAG, "WAFloatingRuleHelper", "展示按钮 - 每日，今日已经展示：" + isToday + ", LastShow:" + lastShowMillis);
            if (!isToday) {
                prefHelper.saveLong("sp_key_floating_button_full_show_date", System.currentTimeMillis());
            }
            return !isToday;
        }
        // Any control value other than 1 or 2 hides the button.
        return false;
    }

}
