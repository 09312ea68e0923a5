/*
 * Builds a two-tab bind dialog whose pages share one success callback. The constructor sizes the
 * window and initializes the user service, then wires the views and pages. Switching tabs changes
 * the tab selection and the page visibility together. On success a flag is set before dismissing,
 * so dismiss can tell a bind from a cancel. The listener is cleared at the end of dismiss, so it
 * hears at most one outcome.
 */
package com.wa.sdk.wa.user;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.EmailBindPage;
import com.wa.sdk.wa.MobileBindPage;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WAUserService;

/**
 * Dialog binding a WINGA account to the current user: a mobile tab (MobileBindPage) and an email
 * tab (EmailBindPage). A bind reports onBindSuccess; closing it without one reports onCancel.
 */
public class BindDialog extends Dialog {
    private MobileBindPage mobileBindPage;
    private EmailBindPage emailBindPage;
    private TextView mobileTab;
    private TextView emailTab;
    private BindDialogListener listener;
    /**
     * onBindSuccess sets this before it calls dismiss. Dismiss reads it to decide whether to
     * report onCancel.
     */
    private boolean bindSucceeded = false;

    public BindDialog(Context context) {
        super(context, R.style.WASdkWaUiDialogTheme);
        setContentView(R.layout.wa_sdk_dialog_bind_wa);
        Resources resources = context.getResources();
        boolean isPortrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The width is 95% of the shorter screen side: the width in portrait and the height in
        // landscape. A 1080x1920 screen therefore gives 1026 px in either orientation.
        attributes.width = isPortrait ? (int) (resources.getDisplayMetrics().widthPixels * 0.95f)
                : (int) (resources.getDisplayMetrics().heightPixels * 0.95f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
        // This runs before bindViews creates the pages.
        WAUserService.getInstance().initialize(context);
        bindViews();
    }

    private void bindViews() {
        mobileTab = findViewById(R.id.wa_sdk_tab_bind_mobile);
        emailTab = findViewById(R.id.wa_sdk_tab_bind_email);
        mobileTab.setOnClickListener(v -> switchTab(0));
        emailTab.setOnClickListener(v -> switchTab(1));
        findViewById(R.id.wa_sdk_ibtn_close).setOnClickListener(v -> dismiss());

        mobileBindPage = new MobileBindPage(this);
        mobileBindPage.setListener(this::onBindSuccess);
        emailBindPage = new EmailBindPage(this);
        emailBindPage.setListener(this::onBindSuccess);
        // Tab 0 is mobile and tab 1 is email. Both pages exist by this point, and switchTab needs
        // them because it touches both.
        switchTab(0);
    }

    private void switchTab(int tab) {
        mobileTab.setSelected(0 == tab);
        emailTab.setSelected(1 == tab);
        mobileBindPage.setPageVisible(0 == tab);
        emailBindPage.setPageVisible(1 == tab);
    }

    private void onBindSuccess(WABindResult bindResult) {
        bindSucceeded = true;
        if (listener != null) {
            listener.onBindSuccess(bindResult.getCode(), bindResult.getMessage(), bindResult);
        }
        dismiss();
    }

    public void setBindDialogListener(BindDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Both pages are released together and then nulled, so a repeated dismiss skips this
        // block.
        if (mobileBindPage != null) {
            mobileBindPage.release();
            emailBindPage.release();
            mobileBindPage = null;
            emailBindPage = null;
        }
        super.dismiss();
        // After a bind the flag suppresses onCancel. Because the listener is cleared afterwards,
        // any later dismiss reports nothing.
        if (!bindSucceeded && listener != null) {
            listener.onCancel();
        }
        listener = null;
    }

    public interface BindDialogListener {
        void onBindSuccess(int code, String message, WABindResult bindResult);

        void onCancel();
    }
}
