/*
 * Robolectric tests that start MainActivity against the local SdkServer stub and check what an SDK
 * start does: it saves online parameters to preferences, sends one organic first-launch report,
 * makes CrashHandler write a crash file that the next start uploads, retries five times when the
 * server is down, and turns on debug mode for a test device. The tests run in name order a to d
 * and share the server's recorded requests and the SDK singletons. Each test therefore counts
 * requests against a figure read before its own start.
 */
package com.wa.sdk.wa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evlerel.wormobile.AppTest;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.evlerel.wormobile.MainActivity;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.CrashHandler;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;

/** The SDK start through MainActivity: online parameters, install report, crash upload, debug flag. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreStartTest extends AppTest {

    /**
     * Path of the online parameter request; a new entry shows that a later start reached the
     * server.
     */
    private static final String CLIENT_DO = "/v3/config/client.do";
    private static final String FIRST_LAUNCH = "/v2/event/install/first_launch.do";

    @Before
    public void storage() {
        // Runs before every test; the crash folder used in test b lies under the external cache
        // dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void a_startStoresParametersAndReportsInstallOnce() throws Exception {
        CoreEndpoints.parameters.put("floatingPageUrl", "http://127.0.0.1:18080/floating");
        CoreEndpoints.parameters.put("isOpenKefuV2", 1);
        // A baseline is needed because starts earlier in this process may already have reported.
        int organic = organicReports();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the install report goes only after onSuccess's branch ran (cores, CMP, campaign)
        waitOnMain(() -> organicReports() == organic + 1);
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(sdkContext(), "wa_sdk_config");
        assertEquals("http://127.0.0.1:18080/floating", prefs.getString("sp_key_floating_page_url", ""));
        assertEquals(1, prefs.getInt("wa_sdk_customer_service_switch_v2", 0));
        assertNotNull(CoreEndpoints.install(WASdkProperties.getInstance().getClientId(), 0));

        // A second start must reach client.do again, yet the organic count must stay at organic +
        // 1 after the looper settles. This shows the install is reported only once across starts.
        int configs = SdkServer.get().getRequests(CLIENT_DO).size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitOnMain(() -> SdkServer.get().getRequests(CLIENT_DO).size() > configs);
        settleOnMain();
        assertEquals(organic + 1, organicReports());
    }

    @Test
    public void b_crashIsUploadedOnNextStart() throws Exception {
        int organic = organicReports();
        // a start whose scan finds the crash folder empty must not block later uploads
        File cacheDir = new File(FileUtil.getExternalCacheDir(sdkContext()), "crash/cache");
        // mkdirs returns false if the folder already exists, so the assertion also requires a
        // fresh folder.
        assertTrue(cacheDir.mkdirs());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitOnMain(() -> organicReports() == organic + 1);
        settleOnMain();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Must run before the crashing thread, or the handler would have nothing to chain to.
        keepTestJvmAlive();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the first run");
        });
        crashing.start();
        crashing.join();
        // The crash is only cached at this point, with one .cache file and no upload yet.
        assertEquals(1, cacheFiles(cacheDir));
        assertTrue(CoreEndpoints.crashReports().isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The next start must both upload the report and delete the cached file.
        waitOnMain(() -> !CoreEndpoints.crashReports().isEmpty() && cacheFiles(cacheDir) == 0);
        assertTrue(CoreEndpoints.crashReports().get(0).get("exceptionInfo").contains("boom in the first run"));
    }

    @Test
    public void c_serverDownRetriesFiveTimesThenFails() throws Exception {
        // With the server stopped, every client.do request fails and the retry path runs.
        SdkServer.stop();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitOnMain(() -> {
                // Each poll moves the main looper one second ahead so the retry delays can pass.
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
                return warnings().contains("initialize sdk fail, please check network.");
            });
            List<String> lines = warnings();
            // A fifth retry but no sixth means exactly five; the lines are the failure message.
            assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("retry times:5,")));
            assertTrue(lines.stream().noneMatch(line -> line.contains("retry times:6,")));
        } finally {
            // Restarted in finally so test d and later starts have a server even if this test
            // fails.
            SdkServer.start();
        }
    }

    @Test
    public void d_testDeviceTurnsDebugModeOn() throws Exception {
        // Starting from false means only the isTestDevice parameter can make the wait succeed.
        WACoreProxy.setDebugMode(false);
        CoreEndpoints.parameters.put("isTestDevice", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            waitOnMain(() -> WASdkProperties.getInstance().isDebugMode());
        } finally {
            // Reset so debug mode does not carry over into later tests.
            WACoreProxy.setDebugMode(false);
        }
    }

    private static List<String> warnings() {
        List<String> lines = new ArrayList<>();
        // Keeps messages at WARN or above, skipping entries with a null message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.type >= Log.WARN && item.msg != null) lines.add(item.msg);
        return lines;
    }

    private static int organicReports() {
        int count = 0;
        for (SdkServer.Request request : SdkServer.get().getRequests(FIRST_LAUNCH)) {
            // Only deeplinkType "0" counts as organic; other or missing values are skipped.
            if ("0".equals(request.get("deeplinkType"))) count++;
        }
        return count;
    }

    /** The context the SDK's singletons were started with (the first start in this test process). */
    private static Context sdkContext() {
        return WASdkProperties.getInstance().getApplicationContext();
    }

    private static int cacheFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".cache"));
        // listFiles returns null when the folder is missing or cannot be read, so that counts as
        // 0.
        return files == null ? 0 : files.length;
    }

    /**
     * A real process ends after a crash; the crash handler does so itself when no handler was there
     * before it. Here the test JVM must live on, so it gets a handler to chain to.
     */
    private static void keepTestJvmAlive() throws Exception {
        Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        // A no-op handler is set only when none exists, so a real previous handler is kept and the
        // crash is swallowed instead of ending the JVM.
        if (previous.get(CrashHandler.getInstance()) == null) {
            previous.set(CrashHandler.getInstance(), (Thread.UncaughtExceptionHandler) (thread, e) -> { });
        }
    }
}
