/*
 * Limits email login attempts with a failure count and a freeze deadline kept in the wa_sdk_config
 * preferences, so both survive restarts and every instance shares them. recordFailureTimes adds a
 * failure and shows a warning dialog from the third failure on. On the fifth it clears the count
 * and freezes login for two hours. isFrozen compares the stored deadline with the current time.
 * The Context passed in must be able to show an AlertDialog.
 */
package com.wa.sdk.wa.common.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginEmailLimitHelper {
    private static final int MAX_FAILURE_TIMES = 5;
    private static final int WARNING_FAILURE_TIMES = 3;
    private static final long FREEZE_MILLISECOND = 1000 * 60 * 60 * 2;

    private final WASharedPrefHelper mSpHelper;
    private final Context mContext;

    public LoginEmailLimitHelper(Context context) {
        this.mContext = context;
        this.mSpHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
    }

    private int getFailureTimes() {
        return mSpHelper.getInt("sp_key_login_email_failure_times", 0);
    }

    private long getFrozenTime() {
        return mSpHelper.getLong("sp_key_login_email_frozen_time", 0L);
    }

    private boolean isOverFailureTimes() {
        return getFailureTimes() >= MAX_FAILURE_TIMES;
    }

    private boolean isWarnFailureTimes() {
        return getFailureTimes() >= WARNING_FAILURE_TIMES;
    }

    private void saveFailureTimes(int failureTimes) {
        mSpHelper.saveInt("sp_key_login_email_failure_times", failureTimes);
    }

    private void saveFrozenTime(long frozenTime) {
        mSpHelper.saveLong("sp_key_login_email_frozen_time", frozenTime);
    }

    public boolean isFrozen() {
        // The 0 default, also written by reset(), always lies in the past, so it reads as not
        // frozen.
        final long frozen = getFrozenTime();
        final long current = System.currentTimeMillis();
        final boolean flag = current < frozen;
        LogUtil.d(LogTags.TAG, "LoginEmailLimitHelper::isFrozen->current:" + current + "  frozen:" + frozen + "  result->" + flag);
        return flag;
    }

    /**
     * Example: counts 1 and 2 show nothing, 3 and 4 warn with 2 and 1 attempts left, and 5
     * freezes.
     */
    public void recordFailureTimes() {
        saveFailureTimes(getFailureTimes() + 1);
        if (isOverFailureTimes()) {
            // reset() also clears the frozen time, so it must run before the new deadline is
            // saved; in the other order the freeze would be wiped.
            reset();
            saveFrozenTime(System.currentTimeMillis() + FREEZE_MILLISECOND);
            // Shown after the save so the dialog formats the new deadline.
            showOverTips();

        } else if (isWarnFailureTimes()) {
            showWarningTips();

        }
    }

    public void reset() {
        saveFailureTimes(0);
        saveFrozenTime(0L);
    }

    public void showOverTips() {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String frozenTime = sf.format(new Date(getFrozenTime()));
        String message = String.format(mContext.getString(R.string.wa_sdk_login_email_fialed_times_limit_reached), frozenTime);
        new AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.wa_sdk_ok, null)
            .show();
    }

    public void showWarningTips() {
        // Attempts left, e.g. 5 - 3 = 2 after the third failure.
        int failureTimes = MAX_FAILURE_TIMES - getFailureTimes();
        String message = String.format(mContext.getString(R.string.wa_sdk_login_email_fialed_times_limit_warning), failureTimes);
        new AlertDialog.Builder(mContext)
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton(R.string.wa_sdk_ok, null)
            .show();
    }

}
