/*
 * Drives MainActivity through AppDriver. The tests cover startup, the JSON commands the page sends
 * in the form {"cmd":...,"data":...}, the callJS and sendToJS messages sent back, exit on a double
 * back press, pause and resume reaching NativeAndroid, and Play Store update prompts.
 * PlayStoreUpdates replaces AppUpdateManagerFactory.create under Robolectric, so the app gets a
 * FakeAppUpdateManager offering whichever version the test chooses; the @After hook resets that
 * choice. Tests drain newPageMessages() before sending a command, so later assertions see only
 * that command's replies.
 */
package com.evlerel.wormobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.wa.sdk.core.WASdkProperties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import nativeandroid.NativeAndroid;
import sdkserver.SdkServer;

public class MainActivityTest extends AppTest {

    /** The Play Store for a test that offers an update: the update library's own fake manager. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStoreUpdates {
        /**
         * offered is the version the store reports as available. Zero means no update, because
         * create calls setUpdateAvailable only for a positive value. It is static so a test can
         * set it before AppDriver.start leads to create.
         */
        static int offered;
        /**
         * Holds the last manager handed to the app, so assertions can ask which update flow it is
         * showing.
         */
        static FakeAppUpdateManager store;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            store = new FakeAppUpdateManager(context);
            if (offered > 0) store.setUpdateAvailable(offered);
            return store;
        }
    }

    @After
    public void noUpdate() {
        // Static state outlives a test, so offered is reset here to keep an update offer from
        // reaching later tests.
        PlayStoreUpdates.offered = 0;
    }

    @Test
    public void startShowsEngineAndLoadingAndInitializesSdk() {
        AppDriver app = AppDriver.start();
        ViewGroup content = app.main().findViewById(android.R.id.content);
        // The engine's root view must be the first child of the activity's content frame.
        assertEquals(app.engine().getRootView(), content.getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A "pay init" log line shows that payment setup reached its callback during startup.
        assertFalse("pay init reached its callback", ShadowLog.getLogsForTag("pay init").isEmpty());
        assertFalse("the SDK server was asked for its parameters",
                SdkServer.get().getRequests("/v3/config/client.do").isEmpty());
    }

    @Test
    public void onInitedClosesLoadingOnce() {
        AppDriver app = AppDriver.start();
        app.page("{\"cmd\":\"onInited\",\"data\":{}}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second onInited must not fail or reopen the dialog the first one closed.
        app.page("{\"cmd\":\"onInited\",\"data\":{}}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void copyVersionAndRename() {
        AppDriver app = AppDriver.start();
        // Drains the startup messages, so the getVersion check below sees exactly one reply.
        app.newPageMessages();
        app.page("{\"cmd\":\"copy\",\"data\":{\"str\":\"abc\"}}");
        ClipboardManager clipboard = (ClipboardManager) app.main().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        app.page("{\"cmd\":\"getVersion\",\"data\":{}}");
        assertEquals(Collections.singletonList("callJS {\"cmd\":\"getVersion\",\"data\":{\"code\":1}}"), app.newPageMessages());

        app.page("{\"cmd\":\"rename\",\"data\":{\"name\":\"Wormy\"}}");
        assertEquals("Wormy", WASdkProperties.getInstance().getGameUserNickname());
    }

    @Test
    public void commandsSentTogetherFromThePageThreadAreEachHandledOnce() throws Exception {
        AppDriver app = AppDriver.start();
        app.newPageMessages();
        // Both commands come from a thread other than main, back to back. join waits for the calls
        // to return, and settle then runs the work they left for the main thread. The assertions
        // check each command ran exactly once: one clipboard value and one getVersion reply.
        Thread page = new Thread(() -> {
            app.engine().callNativeInterface("pfCmd", "{\"cmd\":\"copy\",\"data\":{\"str\":\"both\"}}");
            app.engine().callNativeInterface("pfCmd", "{\"cmd\":\"getVersion\",\"data\":{}}");
        });
        page.start();
        page.join();
        app.settle();
        ClipboardManager clipboard = (ClipboardManager) app.main().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("both", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Collections.singletonList("callJS {\"cmd\":\"getVersion\",\"data\":{\"code\":1}}"), app.newPageMessages());
    }

    @Test
    @Config(shadows = PlayStoreUpdates.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void initSdkAsksPermissionAndOffersUpdate() {
        // Offering version 7 while the app reports version 1 makes initSdk follow sdkinited with
        // checkVersion carrying cv 1 and sv 7.
        PlayStoreUpdates.offered = 7;
        AppDriver app = AppDriver.start();
        app.newPageMessages();
        app.page("{\"cmd\":\"initSdk\",\"data\":{}}");
        assertEquals(Arrays.asList("callJS {\"cmd\":\"sdkinited\"}",
                "callJS {\"cmd\":\"checkVersion\",\"data\":{\"cv\":1,\"sv\":7}}"), app.newPageMessages());
        assertTrue(Arrays.asList(shadowOf(app.main()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        // Pops the activity that init started for a result from the shadow's queue.
        shadowOf(app.main()).getNextStartedActivityForResult();

        // force 0 shows no update flow, force 2 opens the immediate flow, and after the user
        // rejects that, force 1 shows the confirmation dialog.
        app.page("{\"cmd\":\"checkVersion\",\"data\":{\"force\":0}}");
        assertFalse(PlayStoreUpdates.store.isImmediateFlowVisible() || PlayStoreUpdates.store.isConfirmationDialogVisible());
        app.page("{\"cmd\":\"checkVersion\",\"data\":{\"force\":2}}");
        assertTrue(PlayStoreUpdates.store.isImmediateFlowVisible());
        PlayStoreUpdates.store.userRejectsUpdate();
        app.page("{\"cmd\":\"checkVersion\",\"data\":{\"force\":1}}");
        assertTrue(PlayStoreUpdates.store.isConfirmationDialogVisible());
    }

    @Test
    public void noUpdateNoCheckVersion() {
        AppDriver app = AppDriver.start();
        app.newPageMessages();
        app.page("{\"cmd\":\"initSdk\",\"data\":{}}");
        assertEquals(Collections.singletonList("callJS {\"cmd\":\"sdkinited\"}"), app.newPageMessages());
    }

    @Test
    public void appupdateOpensStoreOrWebPage() {
        AppDriver app = AppDriver.start();
        // With checkActivities on, startActivity fails for an intent that no registered activity
        // resolves. The handle() registrations therefore decide which target the app can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With only a browser handling the store web page, appupdate opens that page.
        handle(app, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.evlerel.wormobile")), "com.android.browser");
        app.page("{\"cmd\":\"appupdate\",\"data\":{}}");
        assertEquals("https://play.google.com/store/apps/details?id=com.evlerel.wormobile", app.lastOutside().getDataString());

        // Once a store app also handles the market URI, appupdate opens the market URI instead.
        handle(app, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.evlerel.wormobile")), "com.android.vending");
        app.page("{\"cmd\":\"appupdate\",\"data\":{}}");
        assertEquals("market://details?id=com.evlerel.wormobile", app.lastOutside().getDataString());
    }

    private static void handle(AppDriver app, Intent intent, String packageName) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        shadowOf(app.main().getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    @Test
    public void sendToNativeEchoesAndBackTwiceExits() {
        AppDriver app = AppDriver.start();
        app.page("{\"cmd\":\"onInited\",\"data\":{}}");
        app.newPageMessages();
        // The page's sendToNative text comes back as sendToJS prefixed with "Get message: ".
        app.pageOn("sendToNative", "ping");
        assertEquals(Collections.singletonList("sendToJS Get message: ping"), app.newPageMessages());

        // The first back press only shows the exit toast.
        app.back();
        assertEquals(Collections.singletonList("Press again to exit the game"), app.newToasts());
        SecurityManager previous = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException carrying the status, so
        // the test survives the exit. checkPermission is left empty so installing and restoring
        // the manager are not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            app.back();
            // Reached only if the second back press did not call System.exit.
            throw new AssertionError("a second back within 2 s must exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
            // The activity must already be finishing when exit is called.
            assertTrue(app.main().isFinishing());
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void pauseAndResumeReachTheEngine() {
        // Built without AppDriver; NativeAndroid.current() is the engine this activity set up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        NativeAndroid engine = NativeAndroid.current();
        controller.pause();
        assertFalse(engine.isRunning());
        controller.resume();
        assertTrue(engine.isRunning());
    }
}
