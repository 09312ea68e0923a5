package com.wa.sdk.wa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;

/** The SDK start through MainActivity: online parameters, install report, crash upload, retries, debug flag. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoreStartTest {

    private static final String CLIENT_DO = "/v3/config/client.do";
    private static final String FIRST_LAUNCH = "/v2/event/install/first_launch.do";

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Before
    public void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void a_startStoresParametersAndReportsInstallOnce() throws Exception {
        CoreEndpoints.parameters.put("floatingPageUrl", "http://127.0.0.1:18080/floating");
        CoreEndpoints.parameters.put("isOpenKefuV2", 1);
        int organic = organicReports();
        Robolectric.buildActivity(MainActivity.class).setup();
        // the install report goes only after onSuccess's branch ran (cores, CMP, campaign)
        await(() -> organicReports() == organic + 1);
        WASharedPrefHelper prefs = WASharedPrefHelper.newInstance(sdkContext(), "wa_sdk_config");
        assertEquals("http://127.0.0.1:18080/floating", prefs.getString("sp_key_floating_page_url", ""));
        assertEquals(1, prefs.getInt("wa_sdk_customer_service_switch_v2", 0));
        assertNotNull(CoreEndpoints.install(WASdkProperties.getInstance().getClientId(), 0));

        int configs = SdkServer.get().getRequests(CLIENT_DO).size();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> SdkServer.get().getRequests(CLIENT_DO).size() > configs);
        settle();
        assertEquals(organic + 1, organicReports());
    }

    @Test
    public void b_crashIsUploadedOnNextStart() throws Exception {
        int organic = organicReports();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> organicReports() == organic + 1);
        settle();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        keepTestJvmAlive();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in the first run");
        });
        crashing.start();
        crashing.join();
        File cacheDir = new File(FileUtil.getExternalCacheDir(sdkContext()), "crash/cache");
        assertEquals(1, cacheFiles(cacheDir));
        assertTrue(CoreEndpoints.crashReports().isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> !CoreEndpoints.crashReports().isEmpty() && cacheFiles(cacheDir) == 0);
        assertTrue(CoreEndpoints.crashReports().get(0).get("exceptionInfo").contains("boom in the first run"));
    }

    @Test
    public void c_serverDownRetriesFiveTimesThenFails() throws Exception {
        SdkServer.stop();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> {
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
                return logged("initialize sdk fail, please check network.");
            });
            assertTrue(logged("retry times:5,"));
            assertFalse(logged("retry times:6,"));
        } finally {
            SdkServer.start();
        }
    }

    @Test
    public void d_testDeviceTurnsDebugModeOn() throws Exception {
        WACoreProxy.setDebugMode(false);
        CoreEndpoints.parameters.put("isTestDevice", 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        try {
            await(() -> WASdkProperties.getInstance().isDebugMode());
        } finally {
            WACoreProxy.setDebugMode(false);
        }
    }

    private static int organicReports() {
        int count = 0;
        for (SdkServer.Request request : SdkServer.get().getRequests(FIRST_LAUNCH)) {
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
        return files == null ? 0 : files.length;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.WARN && item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * A real process ends after a crash; the crash handler does so itself when no handler was there
     * before it. Here the test JVM must live on, so it gets a handler to chain to.
     */
    private static void keepTestJvmAlive() throws Exception {
        Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        if (previous.get(CrashHandler.getInstance()) == null) {
            previous.set(CrashHandler.getInstance(), (Thread.UncaughtExceptionHandler) (thread, e) -> { });
        }
    }

    /** Runs the main looper until the condition holds, letting the SDK's background HTTP finish. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
    }

    /** Gives background work started by a start time to finish. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
    }
}
