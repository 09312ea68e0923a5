/*
 * Static helpers for real-name verification. They launch the verification dialog activity with a
 * registered result callback, check whether the signed-in user still needs verifying, validate a
 * name and an ID number, and build certification info from the login session.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.cn.CNUserDialogActivity;

import java.util.regex.Pattern;

/**
 * 实名认证帮助类
 */

public abstract class RealNameHelper {

    /**
     * Opens the dialog activity in verification mode with the current login data. The callback is
     * registered under the CNRealName request code before the activity starts, so its result is
     * routed to onRealNameResult.
     */
    public static void startRealNameAuth(Activity activity, final WACallback callback) {
        WALoginSession session = new WALoginSession(activity);
        Intent intent = new Intent(activity, CNUserDialogActivity.class);
        intent.putExtra("extra_dialog_type", 2);
        intent.putExtra("extra_real_name_type_1", 3);
        intent.putExtra("extra_real_name_type_2", 0);
        intent.putExtra("extra_login_result_data", session.getLoginData());
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNRealName.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) ->
                onRealNameResult(callback, activity, resultCode, data));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A user who is not signed in counts as not required; otherwise the stored real-name status
     * decides.
     */
    public static boolean isRealNameRequired(Activity activity) {
        if (!WASdkProperties.getInstance().isLogin()) {
            return false;
        }
        int real = new WALoginSession(activity).getLoginData().getUserRealNameStatus();
        return !CNProtectChecker.isRealName(real);
    }

    /**
     * RESULT_OK reports success with code 200 and fresh certification info, RESULT_CANCELED
     * reports a cancel, and any other code reports an error with code 400. A null callback is
     * ignored, and false is returned in every case.
     */
    private static boolean onRealNameResult(WACallback callback, Activity activity, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (callback != null) {
                    callback.onSuccess(200, "Real Name success", buildCertificationInfo(activity));
                }
                break;
            case Activity.RESULT_CANCELED:
                if (callback != null) callback.onCancel();
                break;
            default:
                if (callback != null) {
                    callback.onError(400, activity.getString(R.string.wa_sdk_real_name_auth_error), null, null);
                }
                break;
        }
        return false;
    }

    /**
     * Accepts 2 to 30 characters taken either all from Latin letters or all from the CJK range,
     * each set also allowing the middle dot and a few symbols. A name mixing Latin and CJK
     * characters fails, while two CJK characters pass.
     */
    public static boolean isValidName(String name) {
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        return Pattern.matches("^(([a-zA-Z+\\.?\\\u00b7?a-zA-Z+]{2,30}$)|([\\u4e00-\\u9fa5+\\\u00b7?\\u4e00-\\u9fa5+]{2,30}$))", name);
    }

    /**
     * Exactly 15 digits, exactly 18 digits, or 17 digits followed by X or x; 16 digits fail.
     */
    public static boolean isValidIdNumber(String id) {
        if (StringUtil.isEmpty(id)) {
            return false;
        }
        return Pattern.matches("^(([\\d]{15})|([\\d]{18})|([\\d]{17}(X|x)))$", id);
    }

    /**
     * Reads age and status from a new session object, so the result reflects what the session
     * holds at call time.
     */
    public static WACertificationInfo buildCertificationInfo(Activity activity) {
        WALoginSession session = new WALoginSession(activity);
        WACertificationInfo info = new WACertificationInfo();
        info.setAge(session.getAge());
        info.setUserRealNameStatus(session.getUserRealNameStatus());
        return info;
    }
}
