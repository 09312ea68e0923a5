/*
 * Gives SDK pages one set of helpers over their host Activity for navigation, closing, results,
 * toasts, the loading dialog, the keyboard and colours. Every helper reaches the host through
 * getActivity() and does nothing when the fragment is detached. The exception is the colour
 * helpers, which throw through requireContext. Navigation and closing use the BaseActivity stack
 * methods and fall back to Activity.finish for any other host. Many methods are aliases of one
 * implementation, so a change to goBack, finish, setResult, showToast or showLoading also changes
 * every alias of it.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.widget.LoadingDialog;

/**
 * Base of the pages hosted by a BaseActivity: page navigation goes through the host's fragment
 * stack, results and closing through the host activity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * The single loading dialog this page owns. Keeping it lets a second showLoading see the
     * dialog that is already visible, and lets dismiss and cancel close it; it is reset to null
     * after each close.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Empty, so a subclass that registers this fragment as a click listener must override it to
     * react.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Back key of the host: goes one page back by default.
     */
    public void onBackPressed() {
        // An override that does not call super keeps the page open when back is pressed.
        goBack();
    }

    // ---- navigation ----

    public void startFragment(Fragment fragment) {
        // The page is pushed only when the host is a BaseActivity; with any other host, or none,
        // the call does nothing.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addFragmentToStack(fragment);
        }
    }

    /**
     * Alias of startFragment, as is navigateTo.
     */
    public void showFragment(Fragment fragment) {
        startFragment(fragment);
    }

    public void navigateTo(Fragment fragment) {
        startFragment(fragment);
    }

    /**
     * Pops this page; on the last page the host's exit hook closes the screen.
     */
    public void goBack() {
        // A plain Activity host has no page stack, so going back there closes the whole Activity.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).popBack();
        } else if (activity != null) {
            activity.finish();
        }
    }

    public void onBackAction() {
        goBack();
    }

    public void leavePage() {
        goBack();
    }

    // ---- closing ----

    public void finish() {
        // Closes the whole host screen, not just this page: BaseActivity.exit for a BaseActivity
        // host, finish for any other host.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).exit();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * finishPage, closePage, exit, closeDialog and finishLogin all forward to finish and differ
     * only in name.
     */
    public void finishPage() {
        finish();
    }

    public void closePage() {
        finish();
    }

    public void exit() {
        finish();
    }

    public void closeDialog() {
        finish();
    }

    public void finishLogin() {
        finish();
    }

    // ---- results ----

    public void setResult(int resultCode) {
        // Sets the host Activity's result, which the starter of that Activity receives once it
        // finishes; ignored when the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }

    public void setResult(int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode, data);
        }
    }

    public void setResultCode(int resultCode) {
        setResult(resultCode);
    }

    /**
     * The result is set before finish, because a result set after the Activity has finished is not
     * delivered.
     */
    public void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }

    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    // ---- toasts ----

    public void showToast(int resId) {
        // Uses the Activity as the Context; the toast is skipped when the fragment is detached.
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(CharSequence text) {
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The show… aliases below all forward to showToast with LENGTH_SHORT; only showLongToast uses
     * LENGTH_LONG.
     */
    public void showShortToast(int resId) {
        showToast(resId);
    }

    public void showShortToastResId(int resId) {
        showToast(resId);
    }

    public void showToastResId(int resId) {
        showToast(resId);
    }

    public void showToastText(CharSequence text) {
        showToast(text);
    }

    public void showToastMessage(CharSequence text) {
        showToast(text);
    }

    public void showErrorToast(CharSequence text) {
        showToast(text);
    }

    public void showMessage(int resId) {
        showToast(resId);
    }

    public void showMessage(CharSequence text) {
        showToast(text);
    }

    public void showLongToast(int resId) {
        Context context = getActivity();
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }

    public void showMessageDialog(CharSequence message) {
        Context context = getActivity();
        if (context != null) {
            // A plain system AlertDialog with one OK button. Its null listener means a tap only
            // closes the dialog.
            new AlertDialog.Builder(context).setMessage(message)
                    .setPositiveButton(R.string.wa_sdk_ok, null).show();
        }
    }

    // ---- loading ----

    public void showLoading(String message, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnCancelListener listener) {
        Context context = getActivity();
        // A second call while the dialog is showing is ignored, so the dialog keeps the message
        // and flags of the first call.
        if (context != null && (loadingDialog == null || !loadingDialog.isShowing())) {
            loadingDialog = LoadingDialog.showLoadingDialog(context, message, cancelable,
                    canceledOnTouchOutside, listener);
        }
    }

    public void showLoadingDialog(String message, boolean cancelable, boolean canceledOnTouchOutside,
                                  DialogInterface.OnCancelListener listener) {
        showLoading(message, cancelable, canceledOnTouchOutside, listener);
    }

    /**
     * Cancelable by back press but not by touches outside the dialog.
     */
    public void showCancelableLoadingDialog(String message, DialogInterface.OnCancelListener listener) {
        showLoading(message, true, false, listener);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoading always creates a
        // new dialog.
        loadingDialog = null;
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    /**
     * Cancel, unlike dismiss, lets the dialog deliver its cancel listener.
     */
    public void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    // ---- misc ----

    public void cancelTask(AsyncTask task) {
        // cancel(true) allows the running thread to be interrupted; null or already cancelled
        // tasks are skipped.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        View view = getView();
        // The keyboard is closed by the view's window token, so this needs the fragment's view to
        // exist, which is after onCreateView.
        if (activity != null && view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void hideSoftInput() {
        hideSoftKeyboard();
    }

    public int getColorValue(int colorResId) {
        // requireContext throws IllegalStateException on a detached fragment, unlike the other
        // helpers, which skip the work without a sound.
        return ContextCompat.getColor(requireContext(), colorResId);
    }

    /**
     * getColorCompat and resolveColor are aliases of getColorValue.
     */
    public int getColorCompat(int colorResId) {
        return getColorValue(colorResId);
    }

    public int resolveColor(int colorResId) {
        return getColorValue(colorResId);
    }

    /**
     * Shows the field's text as dots.
     */
    public void setupPasswordField(EditText editText) {
        if (editText != null) {
            // A null field is ignored; the transformation is the shared singleton instance.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
