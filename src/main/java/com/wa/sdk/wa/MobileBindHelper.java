/*
 * Validates a phone number, then either requests an SMS verification code or binds the phone as
 * the user's account through WAUserService, turning result codes into toasts. sendValidateCode
 * starts a countdown by posting a delayed message to the caller's Handler, and removes it again if
 * the request fails or is cancelled. The send outcome is stored in codeSent on the shared
 * singleton, so any screen using getInstance sees the latest result. bindMobile reports its
 * outcome to a listener as a numeric code and, on success, notifies whichever account manager the
 * launching Intent's extra selects.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.Toast;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.AccountManager;

import java.util.Locale;

public class MobileBindHelper {

    // 是否成功发送验证码
    private boolean codeSent = false;

    private volatile static MobileBindHelper instance;

    public static MobileBindHelper getInstance() {
        if (instance == null) {
            synchronized (MobileBindHelper.class) {
                if (instance == null) {
                    instance = new MobileBindHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param activity     Activity
     * @param handler      用于更新按钮时间
     * @param btnGetVerify 获取验证码按钮
     * @param phone        手机号码
     */
    public AsyncTask sendValidateCode(final Activity activity, final Handler handler,
                                      final Button btnGetVerify, int wtf, String phone, final int MSG_VERIFY, int RETRY_TIME) {
        // Empty or malformed numbers show a toast and return null before the button, handler or
        // network are touched, so callers must accept a null task.
        if (StringUtil.isEmpty(phone)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }
        if (!WAUtil.verifyMobile(phone)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone, Toast.LENGTH_SHORT).show();
            return null;
        }
        // 更新发送按钮状态
        String text = activity.getString(R.string.wa_sdk_request_validate_code_need_time);
        btnGetVerify.setEnabled(false);
        btnGetVerify.setText(String.format(Locale.getDefault(), text, String.valueOf(RETRY_TIME)));

        // 发送1s延时消息
        Message msg = handler.obtainMessage(MSG_VERIFY, RETRY_TIME, 0);
        msg.obj = btnGetVerify;
        handler.sendMessageDelayed(msg, 1000);

        // The request reports through onSuccess, onError and onCancel; the named helpers below are
        // reached only through those overrides, which cast data to WAResult.
        return WAUserService.getInstance().sendMobileValidateCode(phone, wtf, new WACallback() {
            public void onValidateSuccess(int code, String msg, WAResult wap) {
                ToastUtils.showShortToast(activity, R.string.wa_sdk_send_validate_code_success);
                btnGetVerify.setFocusable(true);
                btnGetVerify.requestFocus();
                MobileBindHelper.this.setCodeSent(true);
            }

            // An error clears codeSent, removes any pending MSG_VERIFY so the countdown stops, and
            // restores the button. Codes -402 and 500 map to fixed strings; any other code shows
            // the server message, or a fixed fallback when that message is empty.
            public void onValidateError(int code, String msg, WAResult wap, Throwable throwable) {
                MobileBindHelper.this.setCodeSent(false);
                handler.removeMessages(MSG_VERIFY);
                if (btnGetVerify != null) {
                    btnGetVerify.setEnabled(true);
                    btnGetVerify.setText(R.string.wa_sdk_request_vaild_code);
                }
                switch (code) {
                    case -402:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                        break;
                    case 500:
                        ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                        break;
                    default:
                        ToastUtils.showShortToast(activity, StringUtil.isEmpty(msg) ? "未知错误" : msg);
                }
            }

            @Override
            public void onCancel() {
                // Cancel resets the state exactly as an error does but shows no toast.
                MobileBindHelper.this.setCodeSent(false);
                handler.removeMessages(MSG_VERIFY);
                if (btnGetVerify != null) {
                    btnGetVerify.setEnabled(true);
                    btnGetVerify.setText(R.string.wa_sdk_request_vaild_code);
                }
                // 取消发送验证码
            }

            @Override
            public void onError(int code, String msg, Object data, Throwable throwable) {
                onValidateError(code, msg, (WAResult) data, throwable);
            }

            @Override
            public void onSuccess(int code, String msg, Object data) {
                onValidateSuccess(code, msg, (WAResult) data);
            }
        });

    }

    /**
     * Applies the same phone checks as sendValidateCode, plus a non-empty code; each failure shows
     * a toast and returns null without calling the listener. The phone is passed as both of the
     * first two arguments of bindWAAccount.
     */
    public AsyncTask bindMobile(final Activity activity, String phone, String code, int wtf, AccountBindFragment.LoginResultListener listener) {
        if (StringUtil.isEmpty(phone)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_is_empty);
            return null;
        }
        if (!WAUtil.verifyMobile(phone)) {
            Toast.makeText(activity, R.string.wa_sdk_please_enter_right_phone, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (StringUtil.isEmpty(code)) {
            ToastUtils.showShortToast(activity, R.string.wa_sdk_validate_code_is_empty);
            return null;
        }

        return WAUserService.getInstance().bindWAAccount(phone, phone, null, "",
                code, wtf,
                true, new WACallback() {
                    public void onBindSuccess(int code, String msg, WAResult wap) {
                        // A success with no result data is treated as a failure: a toast is shown,
                        // the listener is not called and no account manager is notified.
                        if (wap == null) {
                            ToastUtils.showShortToast(activity, com.wa.sdk.wa.R.string.wa_sdk_bind_faild);
                            return;
                        }
                        // The success toast sits inside the listener check, so without a listener
                        // the bind still notifies the account managers but shows nothing.
                        if (listener != null) {
                            listener.onResult(200);
                            ToastUtils.showShortToast(activity, R.string.wa_sdk_bind_account_success);
                        }
                        // 发起通知
                        WABindResult bindresult = new WABindResult();
                        bindresult.setPlatform("WINGA");
                        Intent intent = activity.getIntent();
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        // 按入口来源标记通知对应的账号管理
                        int curFrom = bundle.getInt("account_bind_page_from_mark", 2);
                        if (curFrom == 1) {
                            CNAccountManager.getInstance().notifyBoundAccountChanged(true, bindresult);
                        } else {
                            AccountManager.getInstance().notifyBoundAccountChanged(true, bindresult);
                        }
                    }

                    // The listener receives the raw error code before the toast. 4031 has a fixed
                    // message, 4033 shows the server's message, -402 and 500 show the network and
                    // server texts, and any other code shows the generic bind failure.
                    public void onBindError(int code, String msg, WAResult wap, Throwable throwable) {
                        if (listener != null) {
                            listener.onResult(code);
                        }
                        switch (code) {
                            case 500:
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_server_error);
                                break;
                            case 4031:
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_mobile_registered);
                                break;
                            case -402:
                                ToastUtils.showShortToast(activity, R.string.wa_sdk_network_error);
                                break;
                            case 4033:
                                ToastUtils.showShortToast(activity, msg);
                                break;
                            default:
                                ToastUtils.showShortToast(activity, com.wa.sdk.wa.R.string.wa_sdk_bind_faild);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported to the listener as -100 and shows no toast.
                        if (listener != null) {
                            listener.onResult(-100);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object data, Throwable throwable) {
                        onBindError(code, msg, (WAResult) data, throwable);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        onBindSuccess(code, msg, (WAResult) data);
                    }
                });
    }

    /**
     * Written by the send callbacks above; isCodeSent returns the latest value.
     */
    public void setCodeSent(boolean codeSent) {
        this.codeSent = codeSent;
    }

    public boolean isCodeSent() {
        return this.codeSent;
    }
}
