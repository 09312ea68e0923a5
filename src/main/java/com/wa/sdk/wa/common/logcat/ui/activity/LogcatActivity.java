/*
 * Hosts a full-screen, tabbed log viewer with four tabs: two LogListFragment tabs told apart by a
 * type argument, a crash tab and a device tab. onCreate builds the tabs and selects the first one.
 * It then registers a receiver for a close request and sends an in-package broadcast saying the
 * screen is open. exit() finishes the activity and broadcasts that it closed, so other components
 * can follow whether the screen is showing. onDestroy undoes the registration made in onCreate and
 * clears the log observers.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTabHost;

import com.wa.sdk.wa.CrashLogFragment;
import com.wa.sdk.wa.DeviceInfoFragment;
import com.wa.sdk.wa.LogListFragment;
import com.wa.sdk.wa.LogcatTabView;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.logcat.WALogcat;

/**
 * 日志Activity
 */

public class LogcatActivity extends BaseActivity {
    // 监听日志页面关闭广播
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Only the close action triggers exit(), and exit() also sends the closed broadcast,
            // so a close request and the Back key end the same way.
            if ("com.ghw.sdk.ACTION_CLOSE_LOGCAT".equals(intent.getAction())) {
                exit();
            }
        }
    }

    /**
     * Assigned in setupTabs, so addTabs and setCurrentTab can only run after onCreate has called
     * setupTabs.
     */
    private FragmentTabHost tabHost;
    /**
     * A single instance created with the activity, so the object registered in onCreate is the
     * same one unregistered in onDestroy; unregistering an unregistered receiver throws.
     */
    private LocalReceiver localReceiver = new LocalReceiver();

    private void addTabs() {
        // Log
        LogcatTabView logcatTabView = new LogcatTabView(this);
        logcatTabView.setTitle(R.string.wa_sdk_log);
        Bundle logBundle = new Bundle();
        // Both list tabs use LogListFragment, and the int under "type" (1 here, 2 for events) is
        // the only thing that tells them apart.
        logBundle.putInt("type", 1);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_log)).setIndicator(logcatTabView), LogListFragment.class, logBundle);

        // event
        LogcatTabView eventTabView = new LogcatTabView(this);
        eventTabView.setTitle(R.string.wa_sdk_event);
        Bundle eventBundle = new Bundle();
        eventBundle.putInt("type", 2);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_event)).setIndicator(eventTabView), LogListFragment.class, eventBundle);

        // crash
        LogcatTabView crashTabView = new LogcatTabView(this);
        crashTabView.setTitle(R.string.wa_sdk_crash);
        // The crash and device tabs get no arguments bundle.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_crash)).setIndicator(crashTabView), CrashLogFragment.class, null);

        // device
        LogcatTabView configTabView = new LogcatTabView(this);
        configTabView.setTitle(R.string.wa_sdk_device);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.wa_sdk_device)).setIndicator(configTabView), DeviceInfoFragment.class, null);
    }

    private void setupTabs() {
        // containerId and fragmentManager come from BaseActivity; the container id must be set
        // before setup so the tab host places fragments into that view.
        containerId = R.id.wa_sdk_fl_logcat_container;
        tabHost = findViewById(R.id.wa_sdk_fth_log_main_tabs);
        tabHost.setup(this, fragmentManager, containerId);
        addTabs();
    }

    @Override
    public void exit() {
        // 关闭页面，并发送日志页面已经关闭的广播
        finish();
        // setPackage limits delivery to receivers in this app's own package.
        Intent closeIntent = new Intent("com.ghw.sdk.ACTION_LOGCAT_CLOSED");
        closeIntent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(closeIntent);
    }

    @Override
    public void onBackPressed() {
        // Back goes through exit() instead of the default handling so the closed broadcast is
        // still sent.
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_activity_logcat);

        // The tabs must exist before setCurrentTab(0) below selects the first (log) tab.
        setupTabs();
        // 设置窗口大小
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Forces the window to fill the screen in both directions, whatever size the theme gives
        // it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        tabHost.setCurrentTab(0);
        IntentFilter intentFilter = new IntentFilter();
        // 注册广播，监听日志页面的关闭广播
        intentFilter.addAction("com.ghw.sdk.ACTION_CLOSE_LOGCAT");
        // From API 33 a runtime receiver must declare whether it is exported; with
        // RECEIVER_NOT_EXPORTED only broadcasts from this app reach it, and older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(localReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(localReceiver, intentFilter);
        }
        // 发送 日志页已经打开的广播
        Intent openIntent = new Intent("com.ghw.sdk.ACTION_LOGCAT_OPENED");
        openIntent.setPackage(getApplicationContext().getPackageName());
        sendBroadcast(openIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate, otherwise the receiver stays registered to
        // a dead activity.
        unregisterReceiver(localReceiver);
        // 注销观察者
        WALogcat.getInstance().removeAllObservers();
    }
}
