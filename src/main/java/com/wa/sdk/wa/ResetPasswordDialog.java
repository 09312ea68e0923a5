/*
 * Drives a set-new-password page inside an existing dialog. submitReset checks that both entries
 * match and pass isValidPassword, takes account, code and email flag from the ResetListener and
 * starts updatePassword behind a cancellable loading indicator. setResetListener must be called
 * before the user can submit, since submitReset and onSuccess dereference the listener. On success
 * the email login limit is reset and the listener notified; errors map known codes to toasts.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.common.utils.LoginEmailLimitHelper;

/**
 * Set a new password for the page.
 */
class ResetPasswordDialog extends BaseAccountDialog {


    private EditText passwordEdit;
    private EditText confirmEdit;

    private View pageView;
    /**
     * Latest update request; cancelled when the loading indicator is dismissed or when cancel()
     * runs.
     */
    private AsyncTask task;
    private ResetListener resetListener;

    public interface ResetListener {

        /**
         * Provide authentication information.
         * @return [0]-account, [1]-verifyCode, [2]-isEmail
         */
        String[] getCredentials();

        /**
         * The reset password is successful and can be returned to the login page.
         */
        void onResetSuccess();
    }

    public ResetPasswordDialog(Dialog dialog) {
        super(dialog, null);
        bindViews();
    }

    /**
     * Dismissing the loading indicator cancels the running request.
     */
    private void onDismiss(DialogInterface di) {
        cancelTask(task);
    }

    private void bindViews() {
        pageView = dialog.findViewById(R.id.wa_layout_page_set_new_password);

        passwordEdit = dialog.findViewById(R.id.wa_edt_password_1);
        confirmEdit = dialog.findViewById(R.id.wa_edt_password_2);

        Button confirmBtn = dialog.findViewById(R.id.wa_btn_update_password);
        confirmBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitReset();
            }
        });

        confirmEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the confirm field is passed to confirmBtn's listener.
        confirmEdit.setOnEditorActionListener(new EditorActionListener(confirmBtn));
    }

    private void submitReset() {
        String password1 = passwordEdit.getText().toString();
        String password2 = confirmEdit.getText().toString();

        // Matching is checked before the password rule, so two differing entries show the mismatch
        // toast even when both break the rule.
        if (!password1.equals(password2)) {
            showToast(R.string.wa_sdk_twice_password_not_match);
            return;
        }
        if (!isValidPassword(password1)) {
            showToast(R.string.wa_sdk_password_rule_tips);
            return;
        }
        String[] credentials = resetListener.getCredentials();
        String account = credentials[0];
        String verifyCode = credentials[1];
        // Only the exact string "1" means email; any other value, null included, gives false.
        boolean isEmail = "1".equals(credentials[2]);

        showLoadingWithCancel(di -> onDismiss(di));
        WACallback<WAResult> callback = new WACallback<WAResult>() {
            @Override
            public void onError(int code, String message, WAResult result, Throwable exception) {
                ResetPasswordDialog.this.dismissLoading();

                // Codes 500, -402 and 4033 have their own messages; any other code builds the
                // failure text from the code and server message.
                switch (code) {
                    case 500:
                        showToast(R.string.wa_sdk_server_error);
                        break;
                    case -402:
                        showToast(R.string.wa_sdk_network_error);
                        break;
                    case 4033:
                        showToast(R.string.wa_sdk_incorrect_verification_code);
                        break;
                    default:
                        showToastText(buildErrorMessage(R.string.wa_sdk_update_password_failed,
                                code, message));
                }
            }

            @Override
            public void onSuccess(int code, String message, WAResult result) {
                ResetPasswordDialog.this.dismissLoading();
                // The login limit is cleared before the listener runs, so the login page it
                // returns to starts without it.
                new LoginEmailLimitHelper(getHostContext()).reset();
                resetListener.onResetSuccess();
            }

            @Override
            public void onCancel() {
                ResetPasswordDialog.this.dismissLoading();
            }
        };
        // The task is kept so onDismiss or cancel() can stop it.
        task = WAUserService.getInstance().updatePassword(null, null,
                account, password1, verifyCode,3, isEmail, callback);
    }

    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setPageVisible(boolean show) {
        // Both fields and their focus are cleared on every call, whether the page is shown or
        // hidden.
        pageView.setVisibility(show ? View.VISIBLE : View.GONE);

        // Reset page, clear input text and focus
        passwordEdit.getText().clear();
        confirmEdit.getText().clear();
        passwordEdit.clearFocus();
        confirmEdit.clearFocus();
    }

    public void cancel() {
        dismissLoading();
        cancelTask(task);
        // Loading and the task are stopped before the dialog reference is dropped.
        dialog = null;
    }
}
