/*
 * Checks the SDK's debug-mode log viewer end to end. A test-device parameter turns on debug mode,
 * and a LOG button then appears on activities started after that point. Tapping the button starts
 * LogcatActivity, whose tabs list SDK logs, event logs, crash files, and device ids such as client
 * id and Android id. Tapping the button again closes the viewer. The helpers idle the main looper
 * before reading lists or window views, so the views reflect queued work.
 */
package com.wa.sdk.wa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evlerel.wormobile.AppTest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import org.robolectric.RuntimeEnvironment;

import com.evlerel.wormobile.MainActivity;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import sdkserver.CoreEndpoints;

/** The logcat viewer of the SDK's debug mode (test device). */
public class LogcatViewerTest extends AppTest {

    @Before
    public void freshProcess() {
        // WALogcat follows the activities of the Application it was initialized with; each test
        // has a new Application, as a new process would, so the viewer starts anew too.
        newProcess(WALogcat.class);
    }

    @Test
    public void debugModeLogButtonOpensViewerWithLogsEventsCrashesAndDeviceIds() throws Exception {
        // External storage must read as mounted so the crash file can be written under the
        // external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoreEndpoints.parameters.put("isTestDevice", 1);
        // A fixed Android id lets the device tab be compared with a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // Any event logged shows that WALogcat is collecting, so debug mode has taken effect.
        waitOnMain(() -> WALogcat.getInstance().getEventLogCount() > 0);
        // The button goes on activities started once debug mode is on: the user leaves and comes back.
        game.pause().stop().restart().start().resume();
        Button logButton = logButtonOf(game.get());
        assertNotNull(logButton);

        // The crash file is written before the viewer opens, so the crash tab lists it when it
        // loads.
        File crashDir = new File(FileUtil.getExternalCacheDir(game.get()), "log/crash");
        crashDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(crashDir, "crash-test.log"))) {
            writer.write("java.lang.IllegalStateException: boom");
        }

        logButton.performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the started activity instead of launching it, so the viewer is built
        // from that intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LogcatActivity.class.getName(), started.getComponent().getClassName());
        LogcatActivity viewer = Robolectric.buildActivity(LogcatActivity.class, started).setup().get();
        FragmentTabHost tabs = viewer.findViewById(R.id.wa_sdk_fth_log_main_tabs);

        ListAdapter logs = listOf(viewer, R.id.wa_sdk_lv_log);
        // The first tab lists SDK logs, found by the WASDK_ prefix; the event tab, found by ghw_,
        // is read after switching tabs.
        assertTrue(contains(logs, "WASDK_"));
        tabs.setCurrentTab(1);
        // The list is looked up again after switching, since the tab now shows a different
        // fragment.
        assertTrue(contains(listOf(viewer, R.id.wa_sdk_lv_log), "ghw_"));

        tabs.setCurrentTab(2);
        ListAdapter crashes = listOf(viewer, R.id.wa_sdk_lv_crash);
        assertTrue(contains(crashes, "crash-test.log"));
        viewer.findViewById(R.id.wa_sdk_btn_crash_delete_all).performClick();
        // The same adapter object is checked, so the delete must empty it at once.
        assertEquals(0, crashes.getCount());

        tabs.setCurrentTab(3);
        // Idled so the device tab's views are filled before they are read.
        ShadowLooper.shadowMainLooper().idle();
        TextView clientId = viewer.findViewById(R.id.wa_sdk_tv_client_id);
        assertEquals(WACoreProxy.getClientId(app), clientId.getText().toString());
        TextView androidId = viewer.findViewById(R.id.wa_sdk_tv_android_id);
        assertEquals("a1b2c3d4e5f60708", androidId.getText().toString());

        // A second tap on the LOG button while the viewer is open finishes the viewer.
        logButton.performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertTrue(viewer.isFinishing());
    }

    private static ListAdapter listOf(Activity activity, int listId) {
        ShadowLooper.shadowMainLooper().idle();
        ListView list = activity.findViewById(listId);
        return list.getAdapter();
    }

    private static boolean contains(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Crash entries are File objects and match on file name; other items match on their
            // string value.
            if (String.valueOf(item instanceof File ? ((File) item).getName() : item).contains(text)) return true;
        }
        return false;
    }

    private static Button logButtonOf(Activity activity) {
        ShadowLooper.shadowMainLooper().idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Matches the LOG label and also the activity's context, so a button that belongs to
            // another activity's window is not taken.
            if (view instanceof Button && "LOG".contentEquals(((Button) view).getText())
                    && view.getContext() == activity) {
                return (Button) view;
            }
        }
        return null;
    }
}
