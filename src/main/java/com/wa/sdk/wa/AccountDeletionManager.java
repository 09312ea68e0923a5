/*
 * Gates account deletion on the online client parameter isOpenAccountDelete, where only 1 or 2
 * enable it, and for some entry points also on the login state. It then hands the work to
 * UserAccountApi or to WAAccountDeletionActivity. startAccountDeletion registers a callback under
 * the AccountDeletion request code before it launches the activity, and handleActivityResult later
 * maps that activity's result code onto the callback. showLoginRemindDialog uses the same switch
 * plus deletingAccountRemind to decide whether to show a blocking confirm dialog on the top
 * activity. Configuration and session are read from other singletons at call time, and the class
 * keeps no state besides its instance.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

public class AccountDeletionManager {

    private static AccountDeletionManager instance;

    private AccountDeletionManager() {

    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two racing
     * first callers from both constructing one.
     */
    public static AccountDeletionManager getInstance() {
        if (instance == null) {
            synchronized (AccountDeletionManager.class) {
                if (instance == null) {
                    instance = new AccountDeletionManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns early when the guard has already reported an error. The callback is registered under
     * the request code before startActivityForResult, so the result for that code can reach
     * handleActivityResult.
     */
    public void startAccountDeletion(final Activity activity, final WACallback callback) {
        if (checkAccountDeletionAvailable(callback)) return;
        int reqCode = WACallbackManagerImpl.RequestCodeOffset.AccountDeletion.toRequestCode();
        WACallbackManager.getInstance().registerCallbackImpl(reqCode,
                (resultCode, data) -> handleActivityResult(callback, resultCode, data));

        Intent intent = new Intent(activity, WAAccountDeletionActivity.class);
        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Checks only the feature switch, not the login state, before passing the token to
     * UserAccountApi.cancelDeletion. With isOpenAccountDelete 0, the callback gets error 400 and
     * no request is made.
     */
    public void deleteAccountWithToken(String token, WACallback callback) {
        //检查功能配置项
        int isOpenAccountDelete = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAccountDelete();
        if (isOpenAccountDelete != 1 && isOpenAccountDelete != 2) {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return;
        }

        UserAccountApi.cancelDeletion(token, callback);
    }

    /**
     * Performs no switch or login check; the code and its type go straight to
     * UserAccountApi.verifyIdentity, which reports through the callback.
     */
    public void deleteAccountWithCode(String verificationCode,  String verificationType, WACallback callback) {
        UserAccountApi.verifyIdentity(verificationCode, verificationType, callback);
    }

    /**
     * Runs the full guard (switch, then login) and only then reads the user id from the current
     * login session for the apply request.
     */
    public void deleteCurrentUserAccount(WACallback callback) {
        if (checkAccountDeletionAvailable(callback)) {
            return;
        }
        String userId = WASdkLogin.getInstance().getLoginSession().getUserId();
        UserAccountApi.applyDeletion(userId, callback);
    }

    /**
     * Builds a multi-line debug log. When not logged in it writes one line saying so; otherwise it
     * writes the switch value, loginRna and the session's real-name status, each on its own line.
     */
    public boolean logAccountDeletionState() {
        boolean accountDeletionAvailable = false;
        StringBuilder builder = new StringBuilder();
        if (!WASdkProperties.getInstance().isLogin()) {
            accountDeletionAvailable = false;
            builder.append("可否身份验证:false,未登录");
        } else {
            WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
            builder.append("可否身份验证:").append(accountDeletionAvailable);
            builder.append("\n");
            builder.append("isOpenAccountDelete:").append(clientParameter.getIsOpenAccountDelete());
            builder.append("\n");
            builder.append("loginRna:").append(clientParameter.getLoginRna());
            builder.append("\n");
            builder.append("realNameStatus:").append(WASdkLogin.getInstance().getLoginSession().getUserRealNameStatus());
        }

        LogUtil.d("WA_INTERFACE_4.3.0", builder.toString());
        return accountDeletionAvailable;
    }

    /**
     * Returns true only when the dialog has been scheduled: the switch is 1 or 2,
     * deletingAccountRemind is 1 and a top activity exists. For example, isOpen 2 with remind 0
     * logs "isOpen:2,remind:0" and returns false. The dialog is posted with runOnUiThread, so the
     * user's choice comes back later through the callback, not through the return value.
     */
    public boolean showLoginRemindDialog(String account, WACallback callback) {
        boolean allow = false;
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        int deletingAccountRemind = clientParameter.getDeletingAccountRemind();
        StringBuilder message = new StringBuilder();
        if ((isOpenAccountDelete == 1 || isOpenAccountDelete == 2) && deletingAccountRemind == 1) {
            Activity activity = WAActivityLifecycleUtil.getInstance().getTopActivity();
            if (activity != null) {
                allow = true;
                // Strings are resolved here, on the calling thread, so the UI-thread lambda only
                // builds the dialog; the account is inserted into the content string.
                String content = activity.getString(R.string.wasdk_ad_login_alertcontent, account);
                String title = activity.getString(R.string.wasdk_ad_login_alerttitle);
                String positiveStr = activity.getString(R.string.wasdk_ad_login_goonlogin);
                String negativeStr = activity.getString(R.string.wasdk_ad_login_cancellogin);
                activity.runOnUiThread(() -> {
                    showConfirmDialog(title, content, account, positiveStr, negativeStr, activity, callback);
                });
            } else {
                message.append("账号删除登录提示异常，未找到Activity");
            }
        } else {
            message.append("账号删除：未开启登录提醒")
                    .append(" isOpen:")
                    .append(isOpenAccountDelete)
                    .append(",remind:")
                    .append(deletingAccountRemind);
        }

        // Only failures are logged; on success the message builder stays empty.
        if (!allow) {
            LogUtil.d("WA_INTERFACE_4.3.0", message.toString());
        }

        return allow;
    }

    /**
     * Returns true when the caller must stop, after reporting error 400. The switch is checked
     * before login, so if both fail the callback hears only "account deletion function is close".
     */
    private boolean checkAccountDeletionAvailable(WACallback callback) {
        //检查功能配置项
        int isOpenAccountDelete = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenAccountDelete();
        if (isOpenAccountDelete != 1 && isOpenAccountDelete != 2) {
            if (callback != null) {
                callback.onError(400, "account deletion function is close", null, null);
            }
            return true;
        }

        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(400, "user not login", null, null);
            }
            return true;
        }

        return false;
    }

    /**
     * The dialog is not cancelable, so it closes only through its two buttons: the positive one
     * reports onSuccess(200) and the negative one onCancel. In the message the account substring
     * is red over black text, and the button labels are blue and gray.
     */
    private static void showConfirmDialog(
            String title,
            String content,
            String account,
            String positiveStr,
            String negativeStr,
            Activity activity,
            WACallback callback
    ) {
        SpannableStringBuilder span1 = SpannableUtils.onlySpan(title).Color(title, Color.BLACK).get();
        SpannableStringBuilder span2 = SpannableUtils.onlySpan(content).Color(content, Color.BLACK).Color(account, Color.RED).get();
        SpannableStringBuilder span3 = SpannableUtils.onlySpan(positiveStr).Color(positiveStr, Color.BLUE).get();
        SpannableStringBuilder span4 = SpannableUtils.onlySpan(negativeStr).Color(negativeStr, Color.GRAY).get();
        new AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(span2)
                .setCancelable(false)
                .setPositiveButton(span3, (dialog, which) -> {
                    onConfirmClicked(callback, dialog, which);
                })
                .setNegativeButton(span4, (dialog, which) -> {
                    onCancelClicked(callback, dialog, which);
                })
                .show();
    }

    private static void onCancelClicked(WACallback callback, DialogInterface dialog, int witch) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    private static void onConfirmClicked(WACallback callback, DialogInterface dialog, int witch) {
        if (callback != null) {
            callback.onSuccess(200, null, null);
        }
    }

    /**
     * RESULT_OK becomes onSuccess(200, "success"), RESULT_CANCELED becomes onCancel, and any other
     * code becomes error 400. A null callback means the result is ignored.
     */
    private static boolean handleActivityResult(WACallback callback, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (callback != null) {
                callback.onSuccess(200, "success", null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            if (callback != null) {
                callback.onError(400, "error", null, null);
            }
        }
        return false;
    }

}
