/*
 * Backs a list view with a list of files and shows each file's name in a plain TextView row.
 * addFiles keeps only existing regular files and clear empties the list; both notify the list of
 * the change. Every access to the list synchronizes on the list itself, so adds and reads from
 * different threads do not overlap.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private final List<File> files = new ArrayList<File>();
    private Context context;

    public FileListAdapter(Context context) {
        // Holds the application context rather than the one passed in; row views are created from
        // it.
        this.context = context.getApplicationContext();
    }

    @Override
    public File getItem(int position) {
        synchronized (files) {
            return files.get(position);
        }
    }

    public void clear() {
        synchronized (files) {
            files.clear();
            notifyDataSetChanged();
        }
    }

    public void addFiles(Collection<File> files) {
        synchronized (this.files) {
            // A null or empty collection returns without a change notification.
            if (null == files || files.isEmpty()) {
                return;
            }

            for (File f : files) {
                // Null entries, missing files and directories are skipped; duplicates are not
                // filtered, so adding the same file twice lists it twice.
                if (null != f && f.exists() && !f.isDirectory()) {
                    this.files.add(f);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        synchronized (files) {
            return files.size();
        }
    }

    @Override
    public long getItemId(int position) {
        synchronized (files) {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the cast relies on every row being a TextView created
        // below.
        TextView textView = (TextView) convertView;
        if (null == textView) {
            textView = new TextView(context);
            convertView = textView;
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // setPadding takes raw pixels, so the padding does not scale with density while the
            // 18sp text does.
            textView.setPadding(8, 12, 8, 12);
        }
        File file = getItem(position);
        textView.setText(file.getName());

        return convertView;
    }
}
