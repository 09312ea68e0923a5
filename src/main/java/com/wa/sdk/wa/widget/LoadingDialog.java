/*
 * Creates, configures and shows a progress dialog in one call and returns it, so the caller can
 * dismiss it once its request ends. The message view is hidden when there is no text to show.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.wa.R;

/**
 * Small modal progress dialog with an optional message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.WASdkLoadingDialogTheme);
        setContentView(R.layout.wa_sdk_layout_loading_dialog);
        messageView = findViewById(R.id.wa_sdk_tv_loading_dialog_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        // TextUtils.isEmpty is true for null and for zero-length text. A missing message therefore
        // collapses the view instead of leaving a blank line.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows a loading dialog that the back key can cancel but a touch outside cannot.
     */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        return showLoadingDialog(context, message, true, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable,
                                                  boolean canceledOnTouchOutside,
                                                  DialogInterface.OnCancelListener listener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        // The flags and the cancel listener are set before show, so they are in place before the
        // user can touch the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // This listener runs only when the dialog is cancelled (back key, or outside touch when
        // allowed), not on a plain dismiss.
        dialog.setOnCancelListener(listener);
        dialog.show();
        return dialog;
    }
}
