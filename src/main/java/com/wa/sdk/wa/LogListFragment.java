/*
 * Debug screen listing either logcat logs (type 1) or event logs (type 2) from WALogcat, chosen by
 * the "type" argument. onCreate reads the type and subscribes an observer to WALogcat, and
 * onDestroy unsubscribes it, so the two calls belong together. New entries refresh the adapter on
 * the UI thread and jump to the bottom when auto-scroll is on for that type. The toggle stores the
 * auto-scroll flag per type in WALogcat, the clear button empties that type's logs, and a long
 * press copies a row's text to the clipboard.
 */
package com.wa.sdk.wa;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.wa.sdk.wa.common.logcat.WALogcat;

public class LogListFragment extends BaseFragment {

    // 1: logcat logs, 2: event logs
    private int logType = 1;

    private ListView logListView;
    private LogListAdapter logAdapter;
    private ToggleButton autoScrollToggle;
    private Button clearButton;

    /**
     * Accepted input refreshes only an event-log screen and rejected input only a logcat screen,
     * so each screen ignores traffic for the other type.
     */
    private InputWatcher logListener = new InputWatcher() {
        @Override
        public void onInputAccepted(CharSequence newLog) {
            if (2 == logType && logAdapter != null) {
                // Adapter refreshes are posted to the UI thread because list views may only be
                // touched there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logAdapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isEventAutoScroll()) {
                            // Selecting position getCount() scrolls the list to its end.
                            logListView.setSelection(logAdapter.getCount());
                        }
                    }
                });
            }
        }

        @Override
        public void onInputRejected(CharSequence newLog) {
            if (1 == logType && logAdapter != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logAdapter.notifyDataSetChanged();
                        if (WALogcat.getInstance().isLogAutoScroll()) {
                            logListView.setSelection(logAdapter.getCount());
                        }
                    }
                });
            }
        }
    };

    public LogListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_log, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the argument bundle or the key is missing, the default type 1 (logcat) is kept.
            this.logType = args.getInt("type", 1);
        }
        // Subscribed in onCreate rather than onCreateView, so it lasts across view recreation
        // until onDestroy. The callbacks check logAdapter before using it.
        WALogcat.getInstance().addObserver(this.logListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WALogcat.getInstance().removeObserver(this.logListener);
    }

    private void initViews(View view) {
        logListView = (ListView) view.findViewById(R.id.wa_sdk_lv_log);
        // The adapter survives view recreation and is built only once per fragment.
        if (logAdapter == null) {
            logAdapter = new LogListAdapter(getActivity(), logType);
        }
        logListView.setAdapter(logAdapter);
        logListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only TextView rows are copied, and returning true consumes the long press either
                // way.
                if (view instanceof TextView) {
                    CharSequence text = ((TextView) view).getText();
                    Context context = view.getContext();
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData data = ClipData.newPlainText("text", text);
                    manager.setPrimaryClip(data);
                    Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        autoScrollToggle = (ToggleButton) view.findViewById(R.id.wa_sdk_tbtn_log_auto_scroll);
        clearButton = (Button) view.findViewById(R.id.wa_sdk_btn_log_clear);

        // The initial toggle state and scroll position come from the stored flag for the current
        // type. Any other type value leaves the defaults.
        switch (logType) {
            case 1:
                autoScrollToggle.setChecked(WALogcat.getInstance().isLogAutoScroll());
                if (WALogcat.getInstance().isLogAutoScroll()) {
                    logListView.setSelection(logAdapter.getCount());
                }
                logListView.setDividerHeight(1);
                break;
            case 2:
                autoScrollToggle.setChecked(WALogcat.getInstance().isEventAutoScroll());
                if (WALogcat.getInstance().isEventAutoScroll()) {
                    logListView.setSelection(logAdapter.getCount());
                }
                logListView.setDividerHeight(1);
                break;
        }

        autoScrollToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().setLogAutoScroll(isChecked);
                        break;
                    case 2:
                        WALogcat.getInstance().setEventAutoScroll(isChecked);
                        break;
                }
                // Turning auto-scroll on jumps to the end at once, and turning it off leaves the
                // position unchanged.
                if (isChecked) {
                    logListView.setSelection(logAdapter.getCount());
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (logType) {
                    case 1:
                        WALogcat.getInstance().clearLogs();
                        break;
                    case 2:
                        WALogcat.getInstance().clearEventLogs();
                        break;
                }
                // Refreshing after clearing makes the list empty at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (logAdapter != null) {
                            logAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
