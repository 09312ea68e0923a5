/*
 * Shared helpers for login screens: toast shortcuts, AsyncTask cancellation, one loading dialog
 * held in a single field, and three listeners that act on buttons passed in by a subclass.
 * Subclasses call showLoading or showLoadingWithCancel before work and dismissLoading after it.
 * The field is cleared only when a showing dialog is cancelled, and a later show call replaces any
 * dialog that is no longer visible.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.wa.widget.LoadingDialog;

public abstract class BaseLoginController {

    protected final long timeoutMillis = 60000;
    private LoadingDialog loadingDialog;
    protected Context context;

    public BaseLoginController(Context context) {
        this.context = context;
    }

    protected void dismissLoading() {
        // A dialog that was already closed some other way is left in the field; the next show call
        // replaces it because it is not showing.
        if (loadingDialog != null && loadingDialog.isShowing() && context != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    protected void showToast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    protected void showLoadingWithCancel(DialogInterface.OnCancelListener listener) {
        // A new dialog is created only when none exists or the old one is hidden, so a visible
        // dialog is reused and repeated calls do not stack dialogs.
        if (loadingDialog == null || (!loadingDialog.isShowing() && context != null)) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null, true, false, listener);
        }
    }

    protected void cancelTask(AsyncTask task) {
        // cancel(true) may interrupt the running thread; null or already cancelled tasks are
        // skipped.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    protected void showToastText(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    protected void showLoading() {
        if (loadingDialog == null || (!loadingDialog.isShowing() && context != null)) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, null);
        }
    }

    protected void showShortToastResId(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    protected class EditorActionListener implements TextView.OnEditorActionListener {
        Button button;

        public EditorActionListener(Button button) {
            this.button = button;
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Both the send and done keyboard actions press the button, but only while it is
            // enabled; returning false lets the keyboard apply its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (button.isEnabled()) {
                    button.performClick();
                    return true;
                }
            } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (button.isEnabled()) {
                    button.performClick();
                    return true;
                }
            }
            return false;
        }
    }

    public abstract static class DebouncedClickListener implements View.OnClickListener {

        private long lastClickTime = 0;

        public abstract void onDebouncedClick(View view);

        @Override
        public void onClick(View view) {
            // Clicks within 1000 ms of the last accepted click are dropped, and only accepted
            // clicks move the timestamp, so taps every 600 ms are accepted at 0, 1200 and 2400 ms.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            onDebouncedClick(view);
        }
    }

    protected class CodeCountDownTimer extends CountDownTimer {

        private final Button button;

        public CodeCountDownTimer(Button getCodeBtn) {
            // Runs for 60000 ms and ticks each second; with 45300 ms left the button is disabled
            // and reads "45 s", and onFinish re-enables it.
            super(60000, 1000);
            this.button = getCodeBtn;
        }

        @Override
        public void onFinish() {
            button.setEnabled(true);
            button.setText(R.string.wa_sdk_get_code);
        }

        @Override
        public void onTick(long left) {
            button.setEnabled(false);
            button.setText(left / 1000 + " s");
        }
    }
}
