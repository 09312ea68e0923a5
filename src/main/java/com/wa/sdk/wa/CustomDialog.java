/*
 * Builds a Dialog from a themed layout, with chained setters for the title, the message and two
 * buttons. The views are looked up once in the constructor, so every setter works before show is
 * called. Both buttons start hidden. Setting a button makes it visible and wires its click to call
 * the listener with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, and the listener has to
 * call dismiss itself to close the dialog.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Simple SDK alert: a title, a message and up to two buttons. A button hands the dialog to its
 * listener, which decides whether to close it; a button without a listener stays hidden.
 */
public class CustomDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomDialog(Context context) {
        // Defaults: cancelable by the back key, with no cancel listener.
        this(context, true, null);
    }

    public CustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.WASdkCustomDialogTheme);
        // The content is set in the constructor rather than in onCreate, so the findViewById calls
        // below find the views at once.
        setContentView(R.layout.wa_sdk_layout_custom_dialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        titleView = findViewById(R.id.wa_sdk_tv_custom_dialog_title);
        messageView = findViewById(R.id.wa_sdk_tv_custom_dialog_message);
        positiveButton = findViewById(R.id.wa_sdk_btn_custom_dialog_positive);
        negativeButton = findViewById(R.id.wa_sdk_btn_custom_dialog_negative);
        // GONE until setPositiveButton or setNegativeButton is called, so an unused button takes
        // no space in the layout.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    /**
     * Only resource ids are accepted; there is no CharSequence overload for the title or the
     * message.
     */
    public CustomDialog setTitleRes(int resId) {
        titleView.setText(resId);
        return this;
    }

    public CustomDialog setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    public CustomDialog setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        setupButton(positiveButton, textResId, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public CustomDialog setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        setupButton(negativeButton, textResId, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    private void setupButton(Button button, int textResId, DialogInterface.OnClickListener listener, int which) {
        button.setText(textResId);
        button.setVisibility(View.VISIBLE);
        // With a null listener the button is visible but a tap does nothing. Calling setupButton
        // again for the same button replaces its text and its click handler.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(CustomDialog.this, which);
            }
        });
    }
}
