/*
 * Runs the email binding page of an account dialog. The user requests a verification code for an
 * email address, then submits the code and a password typed twice to bind the email. Both actions
 * go through WAUserService as cancellable tasks kept in fields, and each callback routes the
 * generic onSuccess and onError to typed handleSuccess and handleError methods. A successful bind
 * is reported through EmailBindListener with a result built on the page. release must be called
 * when the page is torn down to stop the timer and the tasks.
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
import com.wa.sdk.user.model.WABindResult;

public class EmailBindPage extends BaseAccountDialog {

    private EmailBindListener listener;
    /**
     * Handles of the latest requests, kept so onDialogCancel and release can cancel them; each new
     * request replaces the previous handle.
     */
    private AsyncTask bindTask;
    private AsyncTask sendCodeTask;

    private View emailLayout;
    private EditText emailEdit;
    private EditText emailCodeEdit;
    private EditText password1Edit;
    private EditText password2Edit;
    private CountDownTimer sendCodeTimer;

    public EmailBindPage(Dialog dialog) {
        super(dialog, null);

        initViews();
    }

    /**
     * Cancelling the loading dialog cancels only the bind request; a code request in flight keeps
     * running.
     */
    private void onDialogCancel(DialogInterface dialog) {
        cancelTask(bindTask);
    }

    private void attemptBindEmail() {
        // Only the email is trimmed; the code and passwords are used exactly as typed.
        final String email = emailEdit.getText().toString().trim();
        final String code = emailCodeEdit.getText().toString();
        final String password1 = password1Edit.getText().toString();
        final String password2 = password2Edit.getText().toString();
        if (!isValidEmail(email)) {
            showShortToastResId(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isValidVerificationCode(code)) {
            showShortToastResId(R.string.wa_sdk_Please_input_correct_verification_code);
            return;
        }
        // The two passwords must match before the first one is checked against the password rule,
        // so a mismatch is reported even when both break the rule.
        if (!password1.equals(password2)) {
            showShortToastResId(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password1)) {
            showShortToastResId(R.string.wa_sdk_password_rule_tips);
            return;
        }

        // The loading dialog appears only after every check passes, so a failed check leaves no
        // spinner to dismiss.
        showLoadingWithCancel((DialogInterface.OnCancelListener) dialog -> onDialogCancel(dialog));

        bindTask = WAUserService.getInstance().bindWAAccount(null, null, email, password1, code,
                5, false, new WACallback() {
                    // The result is built from the submitted email, not from the response data.
                    // With no listener set, the loading dialog is still dismissed but nothing is
                    // reported.
                    public void handleSuccess(int code, String msg, WAResult data) {
                        dismissLoading();
                        if (EmailBindPage.this.listener != null) {
                            WABindResult result = new WABindResult();
                            result.setCode(200);
                            result.setMessage("success");
                            result.setPlatform("WINGA");
                            result.setEmail(email);
                            EmailBindPage.this.listener.onBindSuccess(result);
                        }
                    }

                    public void handleError(int code, String msg, WAResult data, Throwable e) {
                        dismissLoading();
                        showBindAccountError(code, msg, data, e);
                    }

                    @Override
                    public void onCancel() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(int code, String msg, Object data, Throwable e) {
                        // Casts the untyped payload to WAResult; a payload of any other non-null
                        // type throws ClassCastException here.
                        handleError(code, msg, (WAResult) data, e);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        handleSuccess(code, msg, (WAResult) data);
                    }
                });
    }

    private void initViews() {
        emailLayout = findView(R.id.wa_layout_page_email);
        emailEdit = (EditText) findView(R.id.wa_edt_email);
        emailCodeEdit = (EditText) findView(R.id.wa_edt_email_code);
        password1Edit = (EditText) findView(R.id.wa_edt_password_1);
        password2Edit = (EditText) findView(R.id.wa_edt_password_2);
        Button sendCodeButton = (Button) findView(R.id.wa_btn_send_email_code);
        sendCodeButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                sendEmailCode();
            }
        });
        Button bindButton = (Button) findView(R.id.wa_btn_bind_email);
        bindButton.setOnClickListener(new BaseLoginController.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                attemptBindEmail();
            }
        });

        // The keyboard action on the email field triggers the send-code button, and on the second
        // password field it triggers the bind button.
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
        emailEdit.setOnEditorActionListener(new BaseLoginController.EditorActionListener(sendCodeButton));
        password2Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password2Edit.setOnEditorActionListener(new BaseLoginController.EditorActionListener(bindButton));

        // The timer is bound to the send-code button, created once per page and reused on every
        // send.
        sendCodeTimer = new BaseLoginController.CodeCountDownTimer(sendCodeButton);
    }

    /**
     * The countdown starts before the request is sent, so it runs while the request is pending.
     */
    private void sendEmailCode() {
        String email = emailEdit.getText().toString().trim();
        if (!isValidEmail(email)) {
            showShortToastResId(R.string.wa_sdk_please_input_correct_email);
            return;
        }

        sendCodeTimer.start();

        sendCodeTask = WAUserService.getInstance().sendEmailValidateCode(email, 5,
                new WACallback() {
                    public void handleSuccess(int code, String msg, WAResult data) {
                        showShortToastResId(R.string.wa_sdk_verification_code_has_sent_to_email);
                        emailCodeEdit.setFocusable(true);
                        emailCodeEdit.requestFocus();
                    }

                    public void handleError(int code, String msg, WAResult data, Throwable e) {
                        // CountDownTimer.cancel does not call onFinish, so onFinish is called
                        // directly to end the countdown at once on failure.
                        sendCodeTimer.cancel();
                        sendCodeTimer.onFinish();
                        showCodeSendError(code, msg, data, e);
                    }

                    @Override
                    public void onCancel() {
                        sendCodeTimer.cancel();
                        sendCodeTimer.onFinish();
                    }

                    @Override
                    public void onError(int code, String msg, Object data, Throwable e) {
                        handleError(code, msg, (WAResult) data, e);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        handleSuccess(code, msg, (WAResult) data);
                    }
                });
    }

    public void setListener(EmailBindListener listener) {
        this.listener = listener;
    }

    public void setPageVisible(boolean visible) {
        emailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Cancels the timer, removes the loading dialog and cancels both tasks. Clearing dialog
     * afterwards means the page must not be used again after release.
     */
    public void release() {
        sendCodeTimer.cancel();
        dismissLoading();
        cancelTask(sendCodeTask);
        cancelTask(bindTask);
        dialog = null;
    }

    public interface EmailBindListener {
        void onBindSuccess(WABindResult bindResult);
    }
}
