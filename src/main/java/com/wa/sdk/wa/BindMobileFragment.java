/*
 * Drives the screen for binding a mobile number to an account: the user enters a phone number,
 * asks for an SMS code, types the code and a password, then submits. Asking for a code disables
 * the code button and starts a one-second tick loop through the Handler, which counts down on the
 * button until it can be pressed again. A successful bind returns RESULT_OK with the fragment
 * arguments. It then either opens the real-name page or closes. The Bundle arguments carry the
 * verification type, the cache flag and an optional login result, and both the submit and back
 * paths read them. Tearing down the view stops the tick loop and cancels both requests.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.Locale;

/**
 * 绑定手机号
 */
public class BindMobileFragment extends AccountInputValidator implements Handler.Callback {

    /**
     * Built with this fragment as its callback, so each delayed message posted here is handled by
     * handleMessage below.
     */
    private Handler handler = new Handler(this);
    private Button getCodeButton;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    /**
     * Loaded once in onCreate and filled with the remaining seconds each time the button text is
     * updated.
     */
    private String countdownFormat;
    /**
     * Set once a code has been sent and cleared when the countdown ends; while set, the IME next
     * action on the phone field no longer requests another code.
     */
    private boolean codeSent ;
    /**
     * Kept so onDestroyView can cancel whichever request is still running.
     */
    private AsyncTask getCodeTask = null, bindTask = null;

    /**
     * Arguments are attached only when non-null, but submitBind reads them without a null check,
     * so callers that submit need to pass them.
     */
    public static BindMobileFragment newInstance(Bundle arguments) {

        BindMobileFragment fragment = new BindMobileFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.countdownFormat = getString(R.string.wa_sdk_request_validate_code_need_time);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {
        ImageButton backButton = root.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView title = root.findViewById(R.id.tv_cn_user_titlebar_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.wa_sdk_mobile_bind);

        root.findViewById(R.id.iv_cn_user_titlebar_logo).setVisibility(View.GONE);

        this.mobileEdit = root.findViewById(R.id.et_bind_mobile_user_name);

        this.getCodeButton = root.findViewById(R.id.btn_bind_mobile_get_verification_code);
        getCodeButton.setOnClickListener(this);
        this.codeEdit = root.findViewById(R.id.et_bind_mobile_verification_code);

        this.passwordEdit = root.findViewById(R.id.et_bind_mobile_pwd);
        setupPasswordField(passwordEdit);

        root.findViewById(R.id.btn_bind_mobile_confirm).setOnClickListener(this);

        ToggleButton pwdVisibleButton = root.findViewById(R.id.tbtn_bind_mobile_pwd_visibility);
        // Switches between visible and masked password input; both variants keep TYPE_CLASS_TEXT
        // so the field stays a text field.
        pwdVisibleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordEdit.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        mobileEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing next on the phone field requests a code and consumes the event; once a
                // code is sent it returns false so the default next-field focus move happens
                // instead.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (codeSent) {
                        return false;
                    }

                    requestVerificationCode();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * 提交绑定手机号
     */
    private void submitBind() {
        String mobilePhone = mobileEdit.getText().toString().trim();
        // isValidPhone returns early on failure without a toast here, so any user feedback for a
        // bad number comes from that helper.
        if (!isValidPhone(mobilePhone)) {
            return;
        }

        String code = codeEdit.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            showToast(R.string.wa_sdk_validate_code_is_empty);

            return;
        }

        String pwd = passwordEdit.getText().toString().trim();
        // Any nonzero strength result rejects the password with the same message; the specific
        // code is not shown to the user.
        int ret = checkPasswordStrength(pwd);
        if (ret != 0) {
            showToast(R.string.wa_sdk_please_enter_right_psw);

            return;
        }

        Bundle args = getArguments();
        // Defaults to 3 when the caller did not set a type, the same default
        // requestVerificationCode uses, so the code request and the bind agree.
        final int verificationType = args.getInt("extra_verification_type", 3);
        boolean enableCache = args.getBoolean("extra_enable_cache", false);

        // The trimmed phone number is passed in both of the first two positions; the returned task
        // is kept so onDestroyView can cancel it.
        this.bindTask = WAUserService.getInstance().bindWAAccount(mobilePhone, mobilePhone, null, pwd, code, verificationType, enableCache,
                new WACallback() {
                    @Override
                    public void onSuccess(int code, String message, Object data) {
                        handleSuccess(code, message, (WAResult) data);
                    }

                    @Override
                    public void onError(int stage, String message, Object data, Throwable throwable) {
                        handleFailure(stage, message, (WAResult) data, throwable);
                    }

                    public void handleSuccess(int stage, String message, WAResult result) {
                        // A success callback with no result payload is still treated as a failed
                        // bind.
                        if (result == null) {
                            showToast(R.string.wa_sdk_bind_faild);
                            return;
                        }
                        Intent intent = new Intent();
                        // The result intent carries the whole arguments bundle back to the caller
                        // before any further navigation.
                        intent.putExtras(getArguments());
                        setResult(Activity.RESULT_OK, intent);

                        // Prefers the login result handed in through the arguments and falls back
                        // to the stored login session only when none was passed.
                        WALoginResult loginResult = args.getParcelable("extra_login_result_data");
                        if (null == loginResult) {
                            WALoginSession session = new WALoginSession(getActivity());
                            loginResult = session.getLoginData();
                        }

                        // With no login data at all, the bind still succeeded, but the page closes
                        // with result code 1 and skips the real-name check.
                        if (null == loginResult) {
                            setResultCode(1);
                            closePage();
                            return;
                        }
                        int rna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                        // Whether the real-name page is needed depends on the server-side login
                        // parameter and the user's current real-name status; when it is, both
                        // values are written into the same arguments bundle, which is passed on to
                        // the next page.
                        if (CNProtectChecker.isShowRealNameLogin(rna, loginResult.getUserRealNameStatus())) {
                            args.putInt("extra_real_name_type_2", rna);
                            args.putInt("extra_real_name_type_1", 1);
                            RealNameAuthFragment realNameAuthFragment = RealNameAuthFragment.newInstance(args);
                            showFragment(realNameAuthFragment);
                        } else {
                            closePage();
                        }


                    }

                    public void handleFailure(int stage, String message, WAResult result, Throwable throwable) {
                        // stage carries the failure code. For -402 and 500 a fixed string is
                        // shown, for 4033 the server's own message is shown, and every other code
                        // shows a generic bind-failed message.
                        switch (stage) {
                            case -402:
                                showToast(R.string.wa_sdk_network_error);
                                break;
                            case 500:
                                showToast(R.string.wa_sdk_server_error);
                                break;
                            case 4033://验证码错误
                                showToast(message);
                                break;
                            default:
                                showToast(R.string.wa_sdk_bind_faild);
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void requestVerificationCode() {
        String phone = mobileEdit.getText().toString().trim();
        if (!isValidPhone(phone)) {
            return;
        }

        // The default type 3 is used when the fragment has no arguments or no type was set.
        int phone_verification_type = 3;

        Bundle args = getArguments();
        if (args != null) {
            phone_verification_type = args.getInt("extra_verification_type", 3);
        }

        // The button is disabled and the countdown started before the request is sent, so repeated
        // taps cannot fire a second request while the first is in flight.
        getCodeButton.setEnabled(false);
        getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(60)));

        // The first tick carries 60 in arg1 and arrives after one second; handleMessage decrements
        // it to 59 and shows that, so the display runs 60, 59 … 0.
        handler.sendMessageDelayed(handler.obtainMessage(1, 60, 0), 1000);

        getCodeTask = WAUserService.getInstance().sendMobileValidateCode(phone, phone_verification_type, new WACallback() {
            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WAResult) data);
            }

            @Override
            public void onError(int stage, String message, Object data, Throwable throwable) {
                handleFailure(stage, message, (WAResult) data, throwable);
            }

            public void handleSuccess(int stage, String message, WAResult result) {
                showToast(R.string.wa_sdk_send_validate_code_success);

                // Focus moves to the code field so the user can type the SMS code straight away.
                codeEdit.setFocusable(true);
                codeEdit.requestFocus();
                codeSent = true;
            }

            public void handleFailure(int stage, String message, WAResult result, Throwable throwable) {
                // On failure the pending tick is removed, which stops the countdown loop, and the
                // button is restored at once.
                handler.removeMessages(1);

                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }


                switch (stage) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;

                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;

                    default:
                        // Codes other than -402 and 500 show the server message, or a fixed
                        // fallback text when that message is empty.
                        if (StringUtil.isEmpty(message)) {
                            message = "未知错误";
                        }
                        showToast(message);
                        break;
                }
            }

            @Override
            public void onCancel() {
                // A cancelled request restores the button the same way as a failure but shows no
                // toast.
                handler.removeMessages(1);

                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                }
            }
        });
    }

    @Override
    public void goBack() {
        super.goBack();
        Bundle args = getArguments();


        // When a login result was passed in and the real-name check applies, the real-name page is
        // shown and closePage is skipped. A non-null login result that needs no check closes
        // without setting a result code. The other two cases set result code 0 first.
        if (null != args && args.containsKey("extra_login_result_data")) {
            WALoginResult loginResult = args.getParcelable("extra_login_result_data");
            int rna = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
            if (loginResult != null) {
                if (CNProtectChecker.isShowRealNameLogin(rna, loginResult.getUserRealNameStatus())) {
                    args.putInt("extra_real_name_type_2", rna);
                    args.putInt("extra_real_name_type_1", 1);
                    RealNameAuthFragment realNameAuthFragment = RealNameAuthFragment.newInstance(args);
                    showFragment(realNameAuthFragment);
                    return;
                }
            } else {
                setResultCode(0);
            }
        } else {
            setResultCode(0);
        }
        closePage();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is a countdown tick; any other message dismisses the loading indicator
        // and is reported as unhandled.
        if (msg.what != 1) {
            dismissLoading();
            return false;
        }

        int second = msg.arg1;
        second -= 1;

        // When arg1 arrives as 0 it drops to -1, so the loop ends. The button is re-enabled and
        // codeSent is cleared, about 61 seconds after the tap.
        if (second < 0) {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
                codeSent = false;
            }
        } else {
            if (getCodeButton != null) {
                getCodeButton.setEnabled(false);
                getCodeButton.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(second)));
            }
            // Reposts itself with the decremented count; the loop continues only through these
            // reposts, so removing message 1 stops it.
            handler.sendMessageDelayed(handler.obtainMessage(1, second, 0), 1000);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_bind_mobile_get_verification_code == id) {
            requestVerificationCode();
        } else if (R.id.btn_bind_mobile_confirm == id) {
            submitBind();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pending ticks are removed so the handler does not touch buttons of a destroyed view, and
        // both outstanding requests are cancelled.
        handler.removeMessages(1);

        cancelTask(getCodeTask);
        cancelTask(bindTask);
    }


}
