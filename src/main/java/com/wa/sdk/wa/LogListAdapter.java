/*
 * Feeds a list from the shared WALogcat buffers, asking for the count and for each line on every
 * call rather than keeping a copy.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * Lists WALogcat lines: type 1 uses the SDK log, type 2 the event log, and any other type
 * is empty.
 */
public class LogListAdapter extends BaseAdapter {
    private Context context;
    private int logType;

    public LogListAdapter(Context context, int type) {
        this.context = context;
        this.logType = type;
    }

    @Override
    public CharSequence getItem(int position) {
        // The position goes straight to WALogcat, so it must stay below the count getCount returns
        // for the same type.
        switch (this.logType) {
            case 1:
                return WALogcat.getInstance().getLog(position);
            case 2:
                return WALogcat.getInstance().getEventLog(position);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        switch (this.logType) {
            case 1:
                return WALogcat.getInstance().getLogCount();
            case 2:
                return WALogcat.getInstance().getEventLogCount();
            default:
                return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // New rows get black 14sp text with 5px padding. Recycled rows are reused and only their
        // text is replaced.
        if (convertView == null) {
            view = new TextView(this.context);
            view.setTextColor(0xFF000000);
            view.setPadding(5, 5, 5, 5);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
            convertView = view;
        } else {
            view = (TextView) convertView;
        }
        view.setText(this.getItem(position));
        return convertView;
    }
}
