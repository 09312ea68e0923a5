/*
 * Shared base for the account screens that run inside a dialog or against an activity. It resolves
 * the host context and views from the dialog first and the activity second. It checks user input
 * against fixed regular expressions and maps server error codes to toast messages. It turns a
 * server login response into a WALoginResult, reporting success or failure to LoginTrack under the
 * "WINGA" channel. Subclasses call handleLoginResult after a login request returns, and call the
 * show*Error methods when a bind, login or code-send request fails.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;

import java.util.regex.Pattern;

public abstract class BaseAccountDialog extends BaseLoginController {

    /**
     * When non-null, this dialog wins over activity for both getHostContext and findView.
     */
    protected Dialog dialog;
    protected Activity activity;
    private FloatingFlags presenter;
    protected String account = "";

    /**
     * Invoked only when the response parses into a WALoginResult; failure paths show a toast and
     * never call it.
     */
    protected interface LoginResultCallback {
        void onResult(int code, String message, WALoginResult loginResult);
    }

    /**
     * The dialog is dereferenced to get the context for the superclass, so this constructor needs
     * a non-null dialog.
     */
    public BaseAccountDialog(Dialog dialog, FloatingFlags presenter) {
        super(dialog.getContext());
        this.dialog = dialog;
        this.presenter = presenter;
    }

    /**
     * 创建我方定义的错证信息
     *
     * @param resErrId    错证描述的 ResId
     * @param errCode     错证 code
     * @param errorMsg    错证信息
     * @return 返回拼接后的错证信息
     */
    protected String buildErrorMessage(int resErrId, int errCode, String errorMsg) {
        // Resource text, code in parentheses, then ":" plus the server message only when that
        // message is non-empty. For example, a resource text "Bind failed" with code 4099 and
        // message "busy" gives "Bind failed(4099):busy"; with an empty message it gives "Bind
        // failed(4099)".
        String message = getHostContext().getString(resErrId) +
                "(" + errCode + ")" + (TextUtils.isEmpty(errorMsg) ? "" : ":" + errorMsg);

        return message;
    }

    protected void handleLoginResult(int errCode, String errorMsg, WAResult data, LoginResultCallback callback) {
        // Same handling as the full method, with the generic login-failed text as the failure
        // toast.
        handleLoginResultWithMessage(errCode, errorMsg, data, callback, R.string.wa_sdk_login_failed);
    }

    /**
     * 处理登录结果逻辑
     *
     * @param errCode  错误码
     * @param errorMsg 错误信息
     * @param data     服务端返回的数据
     * @param callback 登录结果回调
     * @param failMsgResId 失败提示信息的资源 ID
     */
    protected void handleLoginResultWithMessage(int errCode, String errorMsg, WAResult data,
                                                LoginResultCallback callback, int failMsgResId) {
        // With no response object the login cannot be parsed, so it logs, toasts, reports code
        // "-1" with the error details and stops without invoking the callback.
        if (null == data) {
            LogUtil.e(LogTags.TAG, "Login failed, result is null: " + errorMsg);
            showShortToastResId(failMsgResId);
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "-1", "result is null. code:"+errCode+", message:"+errorMsg);
            return;
        }
        // The payload must be a String; any other type makes this cast throw ClassCastException.
        WALoginResult loginResult = WAUserService.getInstance().parseLoginResult("WINGA", (String) data.getData());
        if(null != loginResult) {
            // Success is reported to LoginTrack before the callback runs, and the callback
            // receives the original errCode and errorMsg alongside the parsed result.
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "200");
            if (null != callback) {
                callback.onResult(errCode, errorMsg, loginResult);
            }
        } else {
            // A payload that does not parse is handled the same way as a missing one, with a
            // different detail text in the tracking report.
            LogUtil.e(LogTags.TAG, "Login failed, loginResult is null: " + errorMsg);
            showShortToastResId(failMsgResId);
            LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "-1", "loginResult is null. code:"+errCode+", message:"+errorMsg);
        }
    }

    /**
     * 显示绑定账号错误提示
     *
     * @param errCode   错误码
     * @param message   错误信息
     * @param data      服务端返回的数据
     * @param throwable 异常对象
     */
    protected void showBindAccountError(int errCode, String message, WAResult data, Throwable throwable) {
        int tipsId;
        // Known codes get a fixed message and drop the server text; 4033 goes through showToast
        // while the other fixed cases use showShortToastResId. Any other code falls to
        // buildErrorMessage with the bind-failed prefix, so code 4099 with message "x" shows the
        // bind-failed text followed by "(4099):x".
        switch (errCode) {
            case -402:
                tipsId = R.string.wa_sdk_network_error;
                showShortToastResId(tipsId);
                break;
            case 500:
                tipsId = R.string.wa_sdk_server_error;
                showShortToastResId(tipsId);
                break;
            case 4037:
                tipsId = R.string.wa_sdk_invalid_user_information;
                showShortToastResId(tipsId);
                break;
            case 4054:
                tipsId = R.string.wa_sdk_email_already_exist;
                showShortToastResId(tipsId);
                break;
            case 4031:
                tipsId = R.string.wa_sdk_mobile_already_exist;
                showShortToastResId(tipsId);
                break;
            case 4033:
                tipsId = R.string.wa_sdk_incorrect_verification_code;
                showToast(tipsId);
                break;
            default:
                showToastText(buildErrorMessage(R.string.wa_sdk_bind_account_failed, errCode, message));
                break;
        }
    }

    /**
     * 显示登录错误提示
     *
     * @param errCode   错误码
     * @param message   错误信息
     * @param data      服务端返回的数据
     * @param throwable 异常对象
     */
    protected void showLoginError(int errCode, String message, WAResult data, Throwable throwable) {
        int tipsId;
        // Codes 4036, 4057 and 4058 share one message. It discards the server text and appends the
        // code after a space, for example the incorrect-account text followed by " (4057)".
        switch (errCode) {
            case 4033:
                tipsId = R.string.wa_sdk_incorrect_verification_code;
                showToast(tipsId);
                break;
            case -402:
                tipsId = R.string.wa_sdk_network_error;
                showToast(tipsId);
                break;
            case 4036:
            case 4057:
            case 4058:

                message = getHostContext().getString(R.string.wa_sdk_incorrect_account_or_password) + " (" + errCode + ")";
                showToastText(message);
                break;
            default:
                showToastText(buildErrorMessage(R.string.wa_sdk_login_failed, errCode, message));
                break;
        }
    }

    /**
     * 显示发送验证码错误提示
     *
     * @param errCode 错误码
     * @param message 错误信息
     * @param data 服务端返回的数据
     * @param throwable 异常对象
     */
    protected void showCodeSendError(int errCode, String message, WAResult data, Throwable throwable) {
        int tipsId;
        // Unmapped codes fall back to the send-failed prefix built by buildErrorMessage, keeping
        // the server message.
        switch (errCode) {
            case 4032:
                tipsId = R.string.wa_sdk_invalid_mobile;
                showToast(tipsId);
                break;
            case 4054:
                tipsId = R.string.wa_sdk_email_already_exist;
                showToast(tipsId);
                break;
            case -402:
                tipsId = R.string.wa_sdk_network_error;
                showShortToastResId(tipsId);
                break;
            case 500:
                tipsId = R.string.wa_sdk_server_error;
                showShortToastResId(tipsId);
                break;
            default:
                showToastText(buildErrorMessage(R.string.wa_sdk_verification_code_send_fail, errCode, message));

                break;
        }
    }

    /**
     * 判断邮箱是否正确
     *
     * @param email 邮箱
     * @return true 有效，否则无效
     */
    protected boolean isValidEmail(String email) {
        String pattern = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-.])+[A-Za-z0-9]{2,5}$";

        return Pattern.matches(pattern, email);
    }

    /**
     * 安全获取宿主Context
     */
    protected Context getHostContext() {
        // At least one of dialog and activity has to be set, or callers receive null.
        return null == dialog ? activity : dialog.getContext(); //本类面向dialog和fragment, 二者都必须有一个宿主
    }

    /**
     * 兼容作为dialog和fragment时查找view的宿主
     *
     * @param viewId View ID
     */
    protected View findView(int viewId) {
        // Uses the same dialog-first order as getHostContext; with both unset this throws
        // NullPointerException.
        return null != dialog ? dialog.findViewById(viewId) : activity.findViewById(viewId);
    }

    /**
     * 判断手机号是否有效
     *
     * @param mobile 手机
     * @return true 有效，否则无效
     */
    protected boolean isValidPhoneNumber(String mobile) {
        // Digits only, 1 to 15 of them, so "+8613800000000" or a number with spaces or dashes is
        // rejected.
        String pattern = "^\\d{1,15}$";

        return Pattern.matches(pattern, mobile);
    }

    protected FloatingFlags getPresenter() {
        return presenter;
    }

    /**
     * 判断密码是否有效
     *
     * @param password 密码
     * @return true 有效，否则无效
     */
    protected boolean isValidPassword(String password) {
        // The range 0x21 to 0x7E is the printable ASCII set without the space character, so "abc
        // 123" fails and any non-ASCII character fails. Length must be 6 to 20.
        String pattern = "^[\\x21-\\x7E]{6,20}$";

        return Pattern.matches(pattern, password);
    }

    /**
     * 判断字符串是否不为空
     *
     * @param content 字符串
     * @return true 不为空，否则为空
     */
    protected boolean isNotEmpty(String content) {
        return !TextUtils.isEmpty(content);
    }

    /**
     * 判断验证码是否有效
     *
     * @param code 验证码
     * @return true 有效，否则无效
     */
    protected boolean isValidVerificationCode(String code) {
        // Exactly six digits; "12345" and "1234567" both fail.
        String pattern = "^\\d{6}$";

        return Pattern.matches(pattern, code);
    }

    /**
     * 设置账号
     *
     * @param account 账号
     */
    public void setAccount(String account) {
        // Replaces the empty-string default; nothing in this class reads it, so the effect is left
        // to subclasses.
        this.account = account;
    }
}
