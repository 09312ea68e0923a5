/*
 * Drives a phone-account login screen that signs in either with a texted verification code (mode
 * 1, the default) or with a password (mode 2). Clicks and the keyboard's Next action route through
 * onClick and the editor listener into doLogin, requestVerificationCode or switchLoginMode.
 * doLogin passes the inputs to WAUserService.signIn. On success it stores the parsed login result
 * in the fragment's arguments and then either opens real-name verification or finishes. The
 * fragment's own handler runs the resend countdown on the code button, and onDestroyView cancels
 * running tasks and pending ticks and resets the button and the shared code-sent flag.
 */
package com.wa.sdk.wa;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.CNProtectChecker;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.util.Locale;

/**
 * Implements Handler.Callback so the handler built in the field below delivers its messages to
 * handleMessage on the looper of the thread that constructed the fragment.
 */
public class AccountLoginFragment extends BaseFragment implements Handler.Callback {

    /**
     * 1 means verification-code login and 2 means password login; doLogin, switchLoginMode and the
     * editor listener all branch on this value.
     */
    private int loginMode = 1;
    private EditText userNameInput;
    private EditText passwordInput;
    private TableRow validateRow;
    private TableRow userPwdRow;
    private EditText verificationCodeInput;
    private Button getCodeButton;
    private Button changePhoneTypeButton;
    private Button updatePwdButton;
    private View rootView;
    /**
     * Message what 1 is the countdown tick that handleMessage processes and reposts to itself.
     */
    private Handler handler = new Handler(this);
    /**
     * Set once initViews has run and never cleared here, so a later onCreateView returns the same
     * rootView instead of inflating again.
     */
    private boolean viewCreated = false;
    /**
     * Kept, together with codeTask, so onDestroyView can cancel a sign-in or code request still in
     * flight.
     */
    private AsyncTask loginTask;
    private AsyncTask codeTask;

    /**
     * Arguments are attached only when given; doLogin and onClick later read keys from this same
     * bundle and write new ones into it.
     */
    public static AccountLoginFragment newInstance(Bundle logArguments) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        if (logArguments != null) {
            fragment.setArguments(logArguments);
        }
        return fragment;
    }

    /**
     * Binds every view and listener that the other methods dereference, so it must run before any
     * click or editor event can arrive.
     */
    private void initViews(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backButton.setImageResource(R.drawable.wa_sdk_back);
        backButton.setOnClickListener(this);

        TextView titleView = rootView.findViewById(R.id.tv_cn_user_titlebar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.wa_sdk_mobile_login);

        View logoView = rootView.findViewById(R.id.iv_cn_user_titlebar_logo);
        logoView.setVisibility(View.GONE);

        // user name
        userNameInput = rootView.findViewById(R.id.et_login_user_name);
        // user password
        passwordInput = rootView.findViewById(R.id.et_login_pwd);
        setupPasswordField(passwordInput);

        changePhoneTypeButton = rootView.findViewById(R.id.btn_account_login_change_phone_type);
        changePhoneTypeButton.setOnClickListener(this);

        updatePwdButton = rootView.findViewById(R.id.btn_login_update_pwd);
        updatePwdButton.setOnClickListener(this);
        // Hidden because the screen starts in code mode; switchLoginMode shows it only in password
        // mode.
        updatePwdButton.setVisibility(View.GONE);

        Button loginButton = rootView.findViewById(R.id.btn_login_submit);
        loginButton.setOnClickListener(this);

        validateRow = rootView.findViewById(R.id.tr_account_login_validate);

        userPwdRow = rootView.findViewById(R.id.tr_account_login_userpwd);
        verificationCodeInput = rootView.findViewById(R.id.edt_account_login_verification_code);

        getCodeButton = rootView.findViewById(R.id.btn_account_login_get_verification_code);
        getCodeButton.setOnClickListener(this);
        // Pre-fills the user name from the session, which handleLoginSuccess updates after each
        // successful login.
        WALoginSession session = new WALoginSession(getActivity());
        userNameInput.setText(session.getWAUserName());
        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // In code mode, pressing Next on the name field requests a code unless one is
                // already pending; returning false lets the keyboard carry out its default Next
                // action.
                if (actionId == EditorInfo.IME_ACTION_NEXT && loginMode == 1) {
                    if (MobileBindHelper.getInstance().isCodeSent()) {
                        return false;
                    }
                    requestVerificationCode();
                    return true;
                }
                return false;
            }
        });
        viewCreated = true;
    }

    /**
     * Validates only the field of the current mode, so exactly one of password and
     * verificationCode is non-null when signIn runs. For example, in mode 1 with a name but a
     * blank code, it shows the empty-code toast and sends nothing.
     */
    private void doLogin() {
        String baoUserName = userNameInput.getText().toString().trim();
        if (StringUtil.isEmpty(baoUserName)) {
            showShortToastResId(R.string.wa_sdk_user_name_is_empty);
            return;
        }
        String password = null;
        String verificationCode = null;

        if (loginMode == 1) {
            verificationCode = verificationCodeInput.getText().toString().trim();
            if (StringUtil.isEmpty(verificationCode)) {
                showShortToastResId(R.string.wa_sdk_validate_code_is_empty);
                return;
            }
        } else {
            password = passwordInput.getText().toString().trim();
            if (StringUtil.isEmpty(password)) {
                showShortToastResId(R.string.wa_sdk_password_is_empty);
                return;
            }
        }
        // Read from the extra_enable_cache argument; it stays false when there are no arguments or
        // the key is absent.
        boolean autoLogin = false;
        Bundle data = getArguments();
        if (data != null) {
            autoLogin = data.getBoolean("extra_enable_cache", false);
        }
        showLoading(getString(R.string.wa_sdk_logining), false, false, null);
        // The returned task is kept for cancellation, and every callback below dismisses the
        // loading dialog shown just before.
        loginTask = WAUserService.getInstance().signIn(baoUserName, password, verificationCode, "", autoLogin, new WACallback() {
            @Override
            public void onSuccess(int statusCode, String message, Object origin) {
                handleLoginSuccess(statusCode, message, (WAResult) origin);
            }

            @Override
            public void onCancel() {
                dismissLoading();
                finishWithResult(0);
            }

            @Override
            public void onError(int statusCode, String message, Object origin, Throwable error) {
                handleLoginError(statusCode, message, (WAResult) origin, error);
            }

            void handleLoginSuccess(int statusCode, String message, WAResult origin) {
                dismissLoading();
                WALoginResult baoAccountLogin = null;
                // A null origin and an unparsable payload both lead to the failure toast, leaving
                // the screen open for another attempt.
                if (origin != null) {
                    baoAccountLogin = WAUserService.getInstance().parseLoginResult("WINGA", (String) origin.getData());
                }
                if (baoAccountLogin == null) {
                    LogUtil.e(LogTags.TAG, "CNAccountLoginFragment--Login failed: " + message);
                    showShortToastResId(R.string.wa_sdk_login_faild);
                    return;
                }
                WAUserService.getInstance().getLoginSession().saveWAUserName(baoUserName);
                Intent data = new Intent();
                // Writes into the fragment's own arguments bundle when one exists, so the login
                // result also reaches RealNameAuthFragment through that bundle.
                Bundle extras = getArguments();
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putParcelable("extra_login_result_data", baoAccountLogin);
                data.putExtras(extras);
                // -1 is the value of Activity.RESULT_OK; onCancel and goBack pass 0, the value of
                // RESULT_CANCELED.
                setResult(-1, data);
                int noticeType = WASdkOnlineParameter.getInstance().getClientParameter().getLoginRna();
                // The online parameter and the user's real-name status together decide whether
                // real-name verification is shown before the login finishes.
                if (CNProtectChecker.isShowRealNameLogin(noticeType, baoAccountLogin.getUserRealNameStatus())) {
                    extras.putInt("extra_real_name_type_2", noticeType);
                    extras.putInt("extra_real_name_type_1", 1);
                    showFragment(RealNameAuthFragment.newInstance(extras));
                } else {
                    finishLogin();
                }

            }

            void handleLoginError(int statusCode, String message, WAResult origin, Throwable error) {
                dismissLoading();
                LogUtil.e(LogTags.TAG, "CNAccountLoginFragment--Login failed: " + message);
                // Only the listed codes get a specific reaction: the five grouped codes show the
                // server's own message text, and any other code gets the generic failure toast.
                switch (statusCode) {
                    case -402:
                        showToastResId(R.string.wa_sdk_network_error);
                        break;
                    case 4036:
                        showToastResId(R.string.wa_sdk_login_username_password_error);
                        break;
                    case 4080:
                    case 4057:
                    case 4058:
                    case 4068:
                    case 4069:
                        showToastText(message);
                        break;
                    default:
                        showToastResId(R.string.wa_sdk_login_faild);
                        break;
                }

            }
        });
    }

    private void requestVerificationCode() {
        String baoUserName = userNameInput.getText().toString().trim();
        // Reads the name at the moment of the request, so an edited name is the one used, and
        // keeps the task for onDestroyView.
        codeTask = MobileBindHelper.getInstance().sendValidateCode(getActivity(), handler, getCodeButton, 8, baoUserName, 1, 60);
    }

    private void switchLoginMode() {
        // Both inputs are cleared on every switch, so a value typed in one mode is never submitted
        // in the other.
        passwordInput.setText("");
        verificationCodeInput.setText("");
        if (loginMode == 1) {
            loginMode = 2;
            changePhoneTypeButton.setText(R.string.wa_sdk_mobile_switch_verificatecode);
            validateRow.setVisibility(View.GONE);
            userPwdRow.setVisibility(View.VISIBLE);
            updatePwdButton.setVisibility(View.VISIBLE);
        } else {
            loginMode = 1;
            changePhoneTypeButton.setText(R.string.wa_sdk_mobile_switch_accountpwd);
            validateRow.setVisibility(View.VISIBLE);
            userPwdRow.setVisibility(View.GONE);
            updatePwdButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        finishWithResult(0);
        hideSoftKeyboard();
    }

    /**
     * Each what-1 message carries the seconds left in arg1 and the button in obj; the handler
     * decrements the value, shows it and reposts one second later. From arg1 2 it shows 1, then 0,
     * and on the third tick time reaches -1, so the button is re-enabled and the code-sent flag
     * cleared.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int time = msg.arg1;
                time--;
                Button codeButton = (Button) msg.obj;
                if (time < 0) {
                    if (codeButton != null) {
                        codeButton.setEnabled(true);
                        codeButton.setText(R.string.wa_sdk_request_vaild_code);
                        MobileBindHelper.getInstance().setCodeSent(false);
                    }
                } else {
                    if (codeButton != null) {
                        codeButton.setEnabled(false);
                        codeButton.setText(String.format(Locale.getDefault(),
                                getString(R.string.wa_sdk_request_validate_code_need_time),
                                String.valueOf(time)));
                    }
                    Message message = handler.obtainMessage(1, time, 0);
                    message.obj = codeButton;
                    handler.sendMessageDelayed(message, 1000);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            goBack();
        } else if (R.id.btn_account_login_change_phone_type == id) {
            switchLoginMode();
        } else if (R.id.btn_login_update_pwd == id) {
            // Adds the verification type to the shared arguments bundle, creating a bundle only
            // when the fragment has none.
            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
            }
            arguments.putInt("extra_verification_type", 1);
            showFragment(FindOrUpdatePwdFragment.newInstance(arguments));
        } else if (R.id.btn_login_submit == id) {
            doLogin();
        } else if (R.id.btn_account_login_get_verification_code == id) {
            requestVerificationCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built earlier, so its inputs and current mode are kept when the
        // fragment's view is requested again.
        if (viewCreated) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.wa_sdk_fragment_cn_account_login, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelTask(loginTask);
        cancelTask(codeTask);
        // Drops pending countdown ticks so none runs against the old view; the button and the
        // MobileBindHelper flag are then reset so a new view can request a code at once.
        handler.removeMessages(1);
        getCodeButton.setEnabled(true);
        getCodeButton.setText(R.string.wa_sdk_request_vaild_code);
        MobileBindHelper.getInstance().setCodeSent(false);
    }

}
