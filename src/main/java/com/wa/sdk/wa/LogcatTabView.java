/*
 * Provides a tab view for a log viewer: it inflates its own layout and lets callers set the title
 * text either from a resource id or from a string.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wa.sdk.wa.widget.CompatLinearLayout;

public class LogcatTabView extends CompatLinearLayout {
    private TextView titleView;

    public LogcatTabView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        // Inflates into this view itself, so the title lookup must follow.
        View.inflate(context, R.layout.wa_sdk_layout_logcat_tab, this);
        titleView = findViewById(R.id.wa_sdk_tv_logcat_tab_title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
