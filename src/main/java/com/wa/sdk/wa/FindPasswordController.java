/*
 * Controls the email-based password recovery page inside an existing dialog. The user first asks
 * for a code to be sent to their email, which starts a countdown on the send button. The user then
 * submits the email and code for validation. A successful validation stores the email and code in
 * credentials and notifies the PasswordResetListener. release stops the timer, the loading view
 * and both requests, then drops the dialog reference, so it is meant to be the last call.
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

/**
 * 找回密码，使用邮箱
 */
class FindPasswordController extends BaseAccountDialog {

    /**
     * Optional; when unset, a successful validation only stores the credentials.
     */
    private PasswordResetListener listener;

    private EditText emailEdit, emailCodeEdit;

    private CountDownTimer countDownTimer;
    private View layout;
    /**
     * Held so release can cancel any request still running.
     */
    private AsyncTask requestCodeTask, resetTask;

    /**
     * index 0: email
     * index 1: verification code
     */
    private final String[] credentials = new String[3];

    public FindPasswordController(Dialog dialog) {
        // Views are looked up right away, so the dialog must already contain the recovery layout.
        super(dialog, null);

        initViews();
    }

    /**
     * Has the dialog-cancel signature so it can be passed as a method reference to the cancellable
     * loading view; the dialog argument is ignored.
     */
    private void cancelResetTask(DialogInterface dialog) {
        cancelTask(resetTask);
    }

    private void submitPasswordReset() {
        final String email = emailEdit.getText().toString().trim();
        // The email is trimmed, but the code is taken exactly as typed.
        final String emailCode = emailCodeEdit.getText().toString();

        // The email is checked before the code, so with both invalid only the email message
        // appears.
        if (!isValidEmail(email)) {
            showToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        if (!isValidVerificationCode(emailCode)) {
            showToast(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }

        // Cancelling the loading view cancels resetTask through cancelResetTask.
        showLoadingWithCancel(FindPasswordController.this::cancelResetTask);

        resetTask = WAUserService.getInstance()
                .validateCode(null, email, emailCode,
                        1,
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
                                dismissLoading();

                                // Credentials are stored before the listener runs, so a listener
                                // that calls getCredentials sees the validated email and code.
                                credentials[0] = email;
                                credentials[1] = emailCode;

                                if (listener != null) {
                                    listener.onPasswordReset();
                                }
                            }

                            public void handleFailure(int stage, String message, WAResult result, Throwable throwable) {
                                dismissLoading();

                                // stage carries the failure code. -402, 500 and 4033 map to fixed
                                // messages; other codes show a message built from the failure
                                // string, the code and the server text.
                                switch (stage) {
                                    case -402:
                                        showToast(R.string.wa_sdk_network_error);
                                        break;
                                    case 500:
                                        showToast(R.string.wa_sdk_server_error);
                                        break;
                                    case 4033://验证码不正确
                                        showToast(R.string.wa_sdk_incorrect_verification_code);
                                        break;
                                    default:
                                        showToastText(buildErrorMessage(R.string.wa_sdk_update_password_failed, stage, message));
                                        break;
                                }
                            }

                            @Override
                            public void onCancel() {
                                dismissLoading();
                            }
                        });
    }

    private void initViews() {
        layout = dialog.findViewById(R.id.wa_layout_page_find_password);

        emailEdit = dialog.findViewById(R.id.wa_edt_email);
        emailCodeEdit = dialog.findViewById(R.id.wa_edt_email_code);

        Button sendEmailCode = dialog.findViewById(R.id.wa_btn_send_email_code);
        Button findPassword = dialog.findViewById(R.id.wa_btn_find_password);

        // Both buttons use the debounced listener, so rapid repeat taps do not send duplicate
        // requests.
        sendEmailCode.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                FindPasswordController.this.sendEmailCode();
            }
        });

        findPassword.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitPasswordReset();
            }
        });

        // The keyboard send action on the email field is wired to the send-code button, and the
        // done action on the code field to the submit button.
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailEdit.setOnEditorActionListener(new BaseLoginController.EditorActionListener(sendEmailCode));

        emailCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailCodeEdit.setOnEditorActionListener(new BaseLoginController.EditorActionListener(findPassword));

        // The timer is bound to the send button and drives its countdown display.
        countDownTimer = new BaseLoginController.CodeCountDownTimer(sendEmailCode);
    }

    private void sendEmailCode() {
        final String email = emailEdit.getText().toString().trim();

        if (!isValidEmail(email)) {
            showToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        // The countdown starts before the request, so the button is blocked during the request as
        // well.
        countDownTimer.start();

        requestCodeTask = WAUserService.getInstance()
                .sendEmailValidateCode(email,
                        1,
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
                                showToast(R.string.wa_sdk_verification_code_has_sent_to_email);

                                emailCodeEdit.setFocusable(true);
                                emailCodeEdit.requestFocus();
                            }

                            public void handleFailure(int stage, String message, WAResult result, Throwable throwable) {
                                // CountDownTimer.cancel does not invoke onFinish, so onFinish is
                                // called by hand to restore the send button at once after a
                                // failure or cancel.
                                countDownTimer.cancel();
                                countDownTimer.onFinish();

                                showCodeSendError(stage, message, result, throwable);
                            }

                            @Override
                            public void onCancel() {
                                countDownTimer.cancel();
                                countDownTimer.onFinish();
                            }
                        });
    }

    public void setListener(PasswordResetListener listener) {
        this.listener = listener;
    }

    public void setLayoutVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden page takes no space in the dialog.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String[] getCredentials() {
        // Returns the internal array itself, so later writes by this controller are visible to the
        // caller.
        return credentials;
    }

    public void release() {
        countDownTimer.cancel();

        dismissLoading();

        cancelTask(requestCodeTask);
        cancelTask(resetTask);

        // Cleared last, after everything that might still use the dialog has been stopped.
        this.dialog = null;
    }

    public interface PasswordResetListener {

        void onPasswordReset();
    }
}
