/*
 * Shows a notice text with a character id and a uid, each with a button that copies it to the
 * clipboard and confirms with a toast. The dialog switches between a loading layout and the
 * content layout. Every dismiss, including the close button, notifies an optional listener.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class UserNoticeDialog extends Dialog implements View.OnClickListener {

    private View contentLayout = null;
    private ImageButton closeButton = null;
    private TextView contentText = null;
    private TextView characterIdText = null;
    private Button copyCharacterIdButton = null;
    private TextView uidText = null;
    private Button copyUidButton = null;
    private View loadingLayout = null;

    /**
     * Optional; when null, dismiss notifies nobody.
     */
    private DismissListener dismissListener = null;

    public UserNoticeDialog(Context context) {
        super(context, R.style.WASdkWaUiDialogTheme);
        initViews();
    }

    /**
     * Resolves a resource by name in the app's package at run time; getIdentifier returns 0 when
     * no such resource exists.
     */
    private int getResourceId(String name, String type) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    private void setListeners() {
        closeButton.setOnClickListener(this);
        copyCharacterIdButton.setOnClickListener(this);
        copyUidButton.setOnClickListener(this);
    }

    private void copyToClipboard(String data) {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip labelled text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", data));
        Toast.makeText(getContext(), getResourceId("wa_sdk_copied", "string"), Toast.LENGTH_SHORT).show();
    }

    private void findViews() {
        contentLayout = findViewById(R.id.ll_content);
        closeButton = findViewById(R.id.ibtn_close);
        contentText = findViewById(R.id.tv_content);
        characterIdText = findViewById(R.id.tv_character_id);
        copyCharacterIdButton = findViewById(R.id.btn_copy_character_id);
        uidText = findViewById(R.id.tv_uid);
        copyUidButton = findViewById(R.id.btn_copy_uid);
        loadingLayout = findViewById(R.id.ll_loading);
    }

    private void initViews() {
        setContentView(R.layout.wa_sdk_layout_user_notice_dialog);

        Resources resources = getContext().getResources();
        float widthPixels = resources.getDisplayMetrics().widthPixels;
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        int orientation = resources.getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Portrait takes 90% of the screen width and landscape 60%, so 1080 px gives 972 px and
        // 2340 px gives 1404 px.
        lp.width = (int) (widthPixels * (isPortrait ? 0.9f : 0.6f));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // findViews must follow setContentView, and setListeners must follow findViews, or the
        // buttons are still null.
        findViews();
        setListeners();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * An empty or null content hides the text view; the two ids are set as given either way.
     */
    public void setContent(String content, String characterId, String uid) {
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(View.GONE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }
        characterIdText.setText(characterId);
        uidText.setText(uid);
    }

    /**
     * showContent and showLoading each show one layout and hide the other.
     */
    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The listener runs after the dialog is dismissed, on every call of dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_copy_character_id) {
            // Copies the text currently shown, so it reflects the last setContent call.
            copyToClipboard(characterIdText.getText().toString());
        } else if (v.getId() == R.id.btn_copy_uid) {
            copyToClipboard(uidText.getText().toString());
        }
    }

    /**
     * Called from dismiss after the dialog is closed.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
