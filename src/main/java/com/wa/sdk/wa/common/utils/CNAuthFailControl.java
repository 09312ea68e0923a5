/*
 * Tracks failed real-name verification attempts and a freeze deadline per user. All users share
 * one JSON object in the wa_sdk_config preferences under sp_key_real_name_failure_control, keyed
 * by user id. getInstance loads one user's counters into a RealNameFailureData snapshot. The opt*
 * methods change only that snapshot, and nothing is persisted until save() is called, so memory
 * and storage can differ between the two.
 */
package com.wa.sdk.wa.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.LogTags;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CNAuthFailControl {
    private static final int MAX_FAILURE_TIMES = 3;
    /**
     * Two hours: 1000 * 60 * 60 * 2 = 7,200,000 ms.
     */
    private static final long FREEZE_MILLISECOND = 1000 * 60 * 60 * 2;

    private static class RealNameFailureData {
        private String userid;
        /**
         * -1 means no stored value; both fields keep it when the user has no entry or the stored
         * data cannot be read.
         */
        private int failure_times = -1;
        private long frozen_time = -1;

        private RealNameFailureData() {

        }

        public RealNameFailureData(String userid) {
            this.userid = userid;
        }

        /**
         * Returns this so it chains after the constructor; with a null context or empty userid it
         * only logs and keeps the -1 defaults.
         */
        public RealNameFailureData load(Context context) {
            if (context == null || TextUtils.isEmpty(userid)) {
                final String errorTip = "CNProtect::loadData Error! context-> " + context + ", userid-> " + userid;
                LogUtil.e(LogTags.TAG, errorTip);
                return this;
            }

            WASharedPrefHelper defaultSpHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");

            String rawFailControl = defaultSpHelper.getString("sp_key_real_name_failure_control", "");
            LogUtil.d(LogTags.TAG, "CNAuthFailControl::load :all->" + rawFailControl);
            try {
                if (!TextUtils.isEmpty(rawFailControl)) {
                    JSONObject jo = new JSONObject(rawFailControl);
                    // optJSONObject gives null when the user has no entry or the value is not an
                    // object, and the defaults then stay.
                    JSONObject userRealNameInfo = jo.optJSONObject(userid);
                    LogUtil.d(LogTags.TAG, "CNAuthFailControl::load :user->" + (userRealNameInfo == null ? "empty!" : userRealNameInfo.toString()));
                    if (userRealNameInfo != null) {
                        failure_times = userRealNameInfo.optInt("failure_times", -1);
                        frozen_time = userRealNameInfo.optLong("frozen_time", -1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.d(LogTags.TAG, e);
            }
            return this;
        }

        /**
         * Read-modify-write of the shared JSON: other users' entries are kept and only this user's
         * two fields are replaced. Returns false on bad input or a JSON error, otherwise the
         * result of saveString.
         */
        public boolean save(Context context) {
            if (context == null || TextUtils.isEmpty(userid)) {
                final String errorTip = "CNProtect::saveData Error! context-> " + context + ", userid-> " + userid;
                LogUtil.e(LogTags.TAG, errorTip);
                return false;
            }

            WASharedPrefHelper defaultSpHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");

            String rawFailControl = defaultSpHelper.getString("sp_key_real_name_failure_control", "");
            JSONObject jo;
            JSONObject userRealNameInfo;
            try {
                // When nothing is stored yet or the text is not valid JSON, the constructor throws
                // and the catch starts from empty objects, so the first save creates the map.
                jo = new JSONObject(rawFailControl);
                userRealNameInfo = jo.optJSONObject(userid);
                if (userRealNameInfo == null) {
                    userRealNameInfo = new JSONObject();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                jo = new JSONObject();
                userRealNameInfo = new JSONObject();
            }
            LogUtil.d(LogTags.TAG, "CNAuthFailControl::save before:\nall->" + jo.toString() + "\nuser->" + userRealNameInfo.toString());
            try {
                userRealNameInfo.put("failure_times", failure_times);
                userRealNameInfo.put("frozen_time", frozen_time);
                // put replaces any earlier entry for the same userid.
                jo.put(userid, userRealNameInfo);
                String joStr = jo.toString();
                LogUtil.d(LogTags.TAG, "CNAuthFailControl::save after:\nall->" + jo.toString() + "\nuser->" + userRealNameInfo.toString());
                return defaultSpHelper.saveString("sp_key_real_name_failure_control", joStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

    }

    private final RealNameFailureData data;

    private CNAuthFailControl(RealNameFailureData data) {
        this.data = data;
    }

    public static CNAuthFailControl getInstance(Context context, String userid) {
        final RealNameFailureData realNameFailureData = new RealNameFailureData(userid).load(context);
        return new CNAuthFailControl(realNameFailureData);
    }

    // 提供给外部格式化错误信息
    public String formatFailureTips(String tips) {
        final RealNameFailureData data = this.data;
        // Fills the single format argument with the attempts left; the -1 default counts as 0, so
        // 3 - 0 = 3, and after two failures 3 - 2 = 1.
        return String.format(tips, MAX_FAILURE_TIMES - Math.max(data.failure_times, 0));
    }

    // 提供给外部格式化错误信息
    public String formatFrozenTips(String tips) {
        final RealNameFailureData data = this.data;
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // With frozen_time still -1 this formats one millisecond before the epoch, so the text
        // only makes sense after a freeze was set or loaded.
        return String.format(tips, sf.format(new Date(data.frozen_time)));
    }

    public boolean isFrozen() {
        final RealNameFailureData data = this.data;
        final long current = System.currentTimeMillis();
        // The -1 default and any past deadline both compare as not frozen.
        final boolean flag = current < data.frozen_time;
        LogUtil.d(LogTags.TAG, "CNAuthFailControl::isFrozen->current:" + current + "  frozen:" + data.frozen_time + "  result->" + flag);
        return flag;
    }

    /**
     * 是否已经达到最大失败次数
     */
    public boolean isOverMaxFailureTimes() {
        final RealNameFailureData data = this.data;
        // -1 and 0 to 2 are below the limit; the third counted failure reaches it.
        return data.failure_times >= MAX_FAILURE_TIMES;
    }

    /**
     * 操作 - 冻结认证
     */
    public void optFreezeAuth() {
        final RealNameFailureData data = this.data;
        // Freezing restarts the count at 0, so once the deadline passes the user again has three
        // attempts.
        data.failure_times = 0;
        data.frozen_time = System .currentTimeMillis() + FREEZE_MILLISECOND;
        LogUtil.d(LogTags.TAG, "CNAuthFailControl::optFreezeAuth-> freeze after::failure times:" + data.failure_times + " ,frozen time:" + data.frozen_time);
    }

    // 操作 - 增加失败次数
    public void optPlusFailureTimes() {
        final RealNameFailureData data = this.data;
        // Raises the -1 default to 0 first so the first failure becomes 1, not 0.
        data.failure_times = Math.max(data.failure_times, 0);
        data.failure_times++;
        LogUtil.d(LogTags.TAG, "CNAuthFailControl::optPlusFailureTimes-> plus failure times after::failure times:" + data
            .failure_times + " ,frozen time:" + data.frozen_time);
    }

    public boolean save(Context context) {
        final RealNameFailureData data = this.data;
        // Persists the snapshot; opt* changes are lost if the instance is dropped without this
        // call.
        return data.save(context);
    }

}
