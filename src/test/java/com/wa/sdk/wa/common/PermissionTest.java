/*
 * Drives runtime permission requests on a Robolectric MainActivity, both through the page's
 * initSdk command and through WACommonProxy.checkSelfPermission with a callback that writes each
 * answer into results. Each test answers the shadow activity's last permission request by calling
 * onRequestPermissionsResult itself, then idles the main looper so dialogs and callbacks run, and
 * checks the dialog text, the recorded results and any started settings intent. The rationale flag
 * set on the shadow package manager decides which dialog follows a refusal. pendingCallbacks reads
 * PermissionManager's private callbacks map to see whether an answer is still awaited.
 */
package com.wa.sdk.wa.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evlerel.wormobile.AppTest;
import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evlerel.wormobile.MainActivity;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WAPermissionCallback;

import nativeandroid.NativeAndroid;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission requests through WACommonProxy -> WASdkCommon -> PermissionManager. */
public class PermissionTest extends AppTest {

    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    private MainActivity game;
    /**
     * Each callback appends "result <granted>" or "cancel"; tests compare the joined string, so
     * both order and count matter, e.g. "result true".
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void startGame() {
        // setup() takes the activity through create, start and resume; idling afterwards runs work
        // it posted before any test touches it.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.shadowMainLooper().idle();
    }

    @Test
    public void initSdkAsksForNotifications_grantAndRefusalReachTheCallback() {
        // The same activity is asked twice, first granted and then denied, so the second initSdk
        // must issue a new request once the first answer has removed the callback.
        for (int grant : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            NativeAndroid.current().callNativeInterface("pfCmd", "{\"cmd\":\"initSdk\",\"data\":{}}");
            ShadowLooper.shadowMainLooper().idle();
            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            assertArrayEquals(new String[]{NOTIFY}, request.requestedPermissions);
            // Exactly one callback is held while the request is open.
            assertEquals(1, pendingCallbacks());

            // The request code from the shadow is passed back so PermissionManager can match the
            // answer to its callback.
            game.onRequestPermissionsResult(request.requestCode, new String[]{NOTIFY}, new int[]{grant});
            ShadowLooper.shadowMainLooper().idle();
            // MainActivity asks without an explanation, so either answer goes straight to its callback.
            assertEquals(0, pendingCallbacks());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        // With the permission already granted no request is made, so the callback answers at once
        // and getLastRequestedPermission stays null.
        shadowOf(game.getApplication()).grantPermissions(NOTIFY);
        ask(true);
        assertEquals("result true", String.join(",", results));
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void refusalWithExplanation_confirmReportsFalse_askAgainRequestsAgain() {
        // Rationale on: a refusal brings the explanation dialog, whose message is the "why" that
        // ask passes.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, true);
        int code = ask(true);
        refuse(code);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("why", shadowOf(dialog).getMessage().toString());
        // The negative button asks again with the same request code and reports nothing yet.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(code, shadowOf(game).getLastRequestedPermission().requestCode);
        assertTrue(results.isEmpty());

        // A second refusal brings the dialog back; its positive button ends the request with a
        // false result.
        refuse(code);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("result false", String.join(",", results));
    }

    @Test
    public void refusalForGood_showsSettingsDialog_settingsButtonOpensAppSettings() {
        // Rationale off with an explanation requested: the refusal is treated as final and the
        // "denied" dialog is shown; its positive button reports onCancel and opens this app's
        // details settings for a result.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, false);
        refuse(ask(true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("denied", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("cancel", String.join(",", results));
        Intent settings = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }

    @Test
    public void refusalWithoutExplanationReportsFalse() {
        // Without an explanation no dialog is shown and the refusal goes straight to the callback
        // as false.
        refuse(ask(false));
        assertEquals("result false", String.join(",", results));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Returns the code of the request the call made, or -1 when none was made, e.g. when the
     * permission is already granted.
     */
    private int ask(boolean explain) {
        WACommonProxy.checkSelfPermission(game, NOTIFY, explain, "why", "denied", new WAPermissionCallback() {
            @Override
            public void onRequestPermissionResult(String[] permissions, boolean[] granted) {
                results.add("result " + granted[0]);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        ShadowLooper.shadowMainLooper().idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        return request == null ? -1 : request.requestCode;
    }

    private void refuse(int requestCode) {
        // Answering requires that a request was actually made.
        assertNotNull(shadowOf(game).getLastRequestedPermission());
        game.onRequestPermissionsResult(requestCode, new String[]{NOTIFY}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.shadowMainLooper().idle();
    }

    private static void click(AlertDialog dialog, int button) {
        // performClick runs the button's listener; idling then runs whatever it posted.
        dialog.getButton(button).performClick();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Callbacks PermissionManager still holds for an answer. */
    private static int pendingCallbacks() {
        try {
            // Reads the private "callbacks" map by reflection; a renamed field fails the test
            // through AssertionError instead of passing silently.
            java.lang.reflect.Field field = com.wa.sdk.wa.PermissionManager.class.getDeclaredField("callbacks");
            field.setAccessible(true);
            return ((java.util.Map<?, ?>) field.get(com.wa.sdk.wa.PermissionManager.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
