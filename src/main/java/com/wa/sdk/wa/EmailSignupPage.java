/*
 * Email registration step inside the login dialog: the user enters an email, requests a
 * verification code, then submits the code and a password typed twice. bindViews looks up the
 * views in the parent dialog and wires the send and register buttons through debounced click
 * listeners, plus keyboard actions on the email and confirm fields that trigger those buttons.
 * Sending a code starts a resend countdown and a WAUserService request. Registering validates the
 * input locally, shows a cancellable loading state, tracks the attempt and calls signUp, handing a
 * successful result to the listener. release stops the timer and both tasks and drops the dialog
 * reference.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;

/**
 * 邮箱注册页面
 */
public class EmailSignupPage extends BaseAccountDialog {
    private View emailSignupLayout;
    private EditText emailEditText;
    private EditText emailCodeEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;

    /**
     * Countdown bound to the send button. It starts before the code request is made, so the button
     * is throttled even while the request is in flight.
     */
    private CountDownTimer resendTimer;

    // tasks
    private AsyncTask sendCodeTask;
    /**
     * Kept so that dismissing the loading state or calling release can cancel the register
     * request.
     */
    private AsyncTask registerTask;

    private EmailSignupListener listener;

    public EmailSignupPage(Dialog parentDialog, FloatingFlags flags) {
        super(parentDialog, flags);
        bindViews();
    }

    private void bindViews() {
        emailSignupLayout = dialog.findViewById(R.id.wa_layout_email_signup);
        emailEditText = dialog.findViewById(R.id.wa_edt_signup_email);
        emailCodeEditText = dialog.findViewById(R.id.wa_edt_code_email_signup);
        passwordEditText = dialog.findViewById(R.id.wa_edt_password_1);
        confirmPasswordEditText = dialog.findViewById(R.id.wa_edt_password_2);

        Button sendCodeButton = dialog.findViewById(R.id.wa_btn_send_code_email_signup);
        sendCodeButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                sendVerificationCode();
            }
        });
        Button registerButton = dialog.findViewById(R.id.wa_btn_email_signup);
        registerButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                register();
            }
        });

        emailEditText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Pressing send on the keyboard in the email field acts like the send-code button, and
        // done in the confirm field acts like register.
        emailEditText.setOnEditorActionListener(new BaseLoginController.EditorActionListener(sendCodeButton));

        confirmPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordEditText.setOnEditorActionListener(new BaseLoginController.EditorActionListener(registerButton));

        resendTimer = new BaseLoginController.CodeCountDownTimer(sendCodeButton);
    }

    private void sendVerificationCode() {
        final String email = emailEditText.getText().toString().trim();
        if (!isValidEmail(email)) {
            showToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        resendTimer.start();
        // The returned task is kept so that release can cancel it.
        sendCodeTask = WAUserService.getInstance().sendEmailValidateCode(email, 2, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int reqCode, String message, WAResult data) {
                showToast(R.string.wa_sdk_verification_code_has_sent_to_email);
                emailCodeEditText.setFocusable(true);
                emailCodeEditText.requestFocus();
            }

            @Override
            public void onError(int reqCode, String message, WAResult data, Throwable error) {
                // CountDownTimer.cancel does not call onFinish, so it is called directly to end
                // the countdown at once after a failed or cancelled request.
                resendTimer.cancel();
                resendTimer.onFinish();
                showCodeSendError(reqCode, message, data, error);
            }

            @Override
            public void onCancel() {
                resendTimer.cancel();
                resendTimer.onFinish();
            }
        });
    }

    private void cancelRegisterOnDismiss(DialogInterface dialog) {
        cancelTask(registerTask);
    }

    private void register() {
        // Registration is refused until the presenter's autoShow flag is set, and a toast asks the
        // user to agree to the policy first.
        if (!getPresenter().autoShow) {
            showToast(R.string.please_agree_to_the_policy_first);
            return;
        }

        final String email = emailEditText.getText().toString().trim();
        // The code and both passwords are taken untrimmed, unlike the email.
        final String verificationCode = emailCodeEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        final String confirmPassword = confirmPasswordEditText.getText().toString();

        // Checks run in order: email, verification code, password match, password rule. Each
        // failure stops with its own toast, so mismatched passwords are reported even when neither
        // of them meets the rule.
        if (!isValidEmail(email)) {
            showToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isValidVerificationCode(verificationCode)) {
            showToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        if (!password.equals(confirmPassword)) {
            showToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password)) {
            showToast(R.string.wa_sdk_password_rule_tips);
            return;
        }

        // Dismissing the loading dialog cancels the register request through
        // cancelRegisterOnDismiss.
        showLoadingWithCancel(dialog -> cancelRegisterOnDismiss(dialog));

        // The attempt is tracked as a WINGA login before the request. Error and cancel report back
        // through ghwPostThirdPartyLogin with 400 or -100.
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getHostContext(), "WINGA");

        // request register api:
        registerTask = WAUserService.getInstance().signUp(email, password, verificationCode, account, getPresenter().signUpOption, new WACallback<WAResult>() {

            @Override
            public void onSuccess(int reqCode, String message, WAResult data) {
                dismissLoading();

                // The email is saved to the login session only on success.
                WAUserService.getInstance().getLoginSession().saveLastEmail(email);
                handleLoginResultWithMessage(reqCode, message, data, listener, R.string.wa_sdk_register_failed);
            }

            @Override
            public void onError(int reqCode, String message, WAResult data, Throwable error) {
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "400", "code:" + reqCode + " , message:" + message);
                dismissLoading();
                // Known codes map to specific toasts: -402 network, 4054 email already exists,
                // 4033 wrong code, 500 server. Any other code shows the register-failed text built
                // from the code and message.
                switch (reqCode) {
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4054:
                        showToast(R.string.wa_sdk_email_already_exist);
                        break;
                    case 4033:
                        showToast(R.string.wa_sdk_incorrect_verification_code);
                        break;
                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;
                    default:
                        showToastText(buildErrorMessage(R.string.wa_sdk_register_failed, reqCode, message));
                        break;
                }
            }

            @Override
            public void onCancel() {
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "-100");
                dismissLoading();
            }
        });
    }

    public void setListener(EmailSignupListener listener) {
        this.listener = listener;
    }

    public void setLayoutVisible(boolean visible) {
        emailSignupLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the countdown, hides loading and cancels both tasks, then drops the dialog reference.
     * Call it when the page is discarded.
     */
    public void release() {
        resendTimer.cancel();
        dismissLoading();
        cancelTask(sendCodeTask);
        cancelTask(registerTask);
        dialog = null;
    }

    /**
     * Callers supply a LoginResultCallback under this type to receive registration results.
     */
    public interface EmailSignupListener extends LoginResultCallback {
    }
}
