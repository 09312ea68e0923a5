/*
 * Runs the email login part of an account dialog. It prefills the last used email, validates
 * input, checks a local failure freeze, and signs in through WAUserService while a cancelable
 * loading dialog is shown. Success saves the email, resets the failure record and passes the
 * result on with the panel listener. Errors are tracked and may count toward the freeze. The
 * register link goes to the listener, and the forgot-password link hides this dialog until that
 * dialog closes.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.common.utils.LoginEmailLimitHelper;

/**
 * Email login panel.
 */
public class EmailLoginPanel extends BaseAccountDialog {

    // ================== Listener ==================

    public interface EmailPanelListener extends LoginResultCallback {
        /**
         * Called from the underlined register link; while no listener is set, the tap is ignored.
         */
        void onRegisterClick();
    }

    // ================== Component References ==================

    private EditText emailInput;
    private EditText passwordInput;
    private View emailLayout;

    private EmailPanelListener panelListener;
    /**
     * The running sign-in task, cancelled when the loading dialog is cancelled or the panel is
     * released.
     */
    private AsyncTask loginTask;

    private final LoginEmailLimitHelper emailLimitHelper;

    // ================== Constructor ==================

    public EmailLoginPanel(Dialog dialog, FloatingFlags presenter) {
        super(dialog, presenter);
        // Built before initViews and kept for the panel's life. It answers isFrozen, records
        // failures and is reset after a successful login.
        emailLimitHelper = new LoginEmailLimitHelper(dialog.getContext());
        initViews();
    }

    // ================== Public API ==================

    public void setPanelListener(EmailPanelListener listener) {
        this.panelListener = listener;
    }

    public void setEmailLayoutVisible(boolean visible) {
        emailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Release panel
     */
    public void release() {
        dismissLoading();
        cancelTask(loginTask);
        // After this, methods that use dialog, such as openForgotPassword and showPage, must not
        // be called.
        dialog = null;
    }

    // ================== Initialization ==================

    private void initViews() {
        emailLayout = dialog.findViewById(R.id.wa_layout_email_login);

        // Email input (load last used)
        String lastEmail = WAUserService.getInstance().getLoginSession().getLastEmail();
        emailInput = dialog.findViewById(R.id.wa_edt_login_email);
        // A null saved email leaves the field empty.
        emailInput.setText(lastEmail);

        // Password input
        passwordInput = dialog.findViewById(R.id.wa_edt_password_email_login);

        // Login button
        Button loginButton = dialog.findViewById(R.id.wa_btn_login_email);
        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                doEmailLogin();
            }
        });

        // Register hint
        TextView registerTip = dialog.findViewById(R.id.wa_btn_register_email);
        registerTip.setPaintFlags(registerTip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        registerTip.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (panelListener != null) {
                    panelListener.onRegisterClick();
                }
            }
        });

        // Forgot password
        TextView forgetTip = dialog.findViewById(R.id.wa_btn_forget_password);
        forgetTip.setPaintFlags(forgetTip.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgetTip.setOnClickListener(v -> openForgotPassword(v));

        // Password input triggers login
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(new EditorActionListener(loginButton));
    }

    // ================== Login Logic ==================

    private void doEmailLogin() {
        // Check agreement
        if (!getPresenter().autoShow) {
            // The presenter's autoShow field serves as the agreement flag; while it is false,
            // login stops here.
            showToast(R.string.please_agree_to_the_policy_first);
            return;
        }

        String email = emailInput.getText().toString().trim();
        // The password is not trimmed, unlike the email, so surrounding spaces count as part of
        // it.
        String password = passwordInput.getText().toString();

        // Validation
        if (!isValidEmail(email)) {
            showToast(R.string.wa_sdk_please_input_correct_email);
            return;
        }
        if (!isNotEmpty(password)) {
            showToast(R.string.wa_sdk_password_must_not_empty);
            return;
        }

        // Check frozen status
        if (emailLimitHelper.isFrozen()) {
            // The freeze is checked only after the input passes validation, so an invalid form
            // shows its own toast first.
            emailLimitHelper.showOverTips();
            return;
        }

        // Show loading state
        showLoadingWithCancel(dialogInterface -> onDismissCancel(dialogInterface));

        // Trigger login
        boolean autoLogin = getPresenter().autoLogin;
        // Tracking records the start of a WINGA login. A cancel is reported with -100, and errors
        // with 400 plus the server code and message.
        LoginTrack.getInstance().ghwInitiatedPlatformLogin(getHostContext(), "WINGA");
        // Cancelling the loading dialog shown above cancels this task through onDismissCancel.
        loginTask = WAUserService.getInstance().signIn(email, password, null, account, autoLogin, new WACallback() {
            @Override
            public void onCancel() {
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "-100");
                dismissLoading();
            }

            @Override
            public void onSuccess(int code, String message, Object data) {
                handleSuccess(code, message, (WAResult) data);
            }

            public void handleSuccess(int code, String message, WAResult data) {
                dismissLoading();
                // The email is saved only on success, so the next panel prefills the last address
                // that logged in.
                WAUserService.getInstance().getLoginSession().saveLastEmail(email);
                handleLoginResult(code, message, data, panelListener);
                emailLimitHelper.reset();
            }

            @Override
            public void onError(int code, String message, Object data, Throwable cause) {
                handleError(code, message, (WAResult) data, cause);
            }

            public void handleError(int code, String message, WAResult data, Throwable cause) {
                dismissLoading();
                LoginTrack.getInstance().ghwPostThirdPartyLogin(getHostContext(), "WINGA", "400",
                        "code:" + code + ", message:" + message);
                showLoginError(code, message, data, cause);

                // Only 4057 and 4058 count toward the freeze; other errors leave the failure
                // record unchanged.
                if (code == 4057 || code == 4058) {
                    emailLimitHelper.recordFailureTimes();
                }
            }
        });
    }

    // ================== Forgot Password ==================

    private void openForgotPassword(View v) {
        dialog.hide();
        // The forgot-password dialog gets the same autoLogin flag. When it is dismissed, showPage
        // shows this dialog again.
        Dialog fpDialog = new ForgotPasswordDialog(dialog.getContext(), getPresenter().autoLogin);
        fpDialog.setOnDismissListener(this::showPage);
        fpDialog.show();
    }

    private void showPage(DialogInterface dialog) {
        this.dialog.show();
    }

    // ================== Cleanup ==================

    private void onDismissCancel(DialogInterface dialog) {
        cancelTask(loginTask);
    }
}
