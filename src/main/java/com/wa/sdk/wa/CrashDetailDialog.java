/*
 * Dialog without a title that shows the text given through setContent in a single TextView. The
 * text may be set before or after the dialog is created.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows the full text of one crash log file, with a close button.
 */
public class CrashDetailDialog extends Dialog implements View.OnClickListener {

    private TextView detailTextView;
    /**
     * Starts empty and is never null, so onCreate can always put it into the view.
     */
    private CharSequence content = "";

    public CrashDetailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // feature requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_sdk_layout_detail_dialog);
        detailTextView = findViewById(R.id.wa_sdk_tv_detail_text);
        detailTextView.setText(content);
        findViewById(R.id.wa_sdk_detail_close).setOnClickListener(this);
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
        // Before onCreate the view does not exist yet; the stored text is applied there instead.
        if (detailTextView != null) {
            detailTextView.setText(this.content);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_detail_close) {
            dismiss();
        }
    }
}
