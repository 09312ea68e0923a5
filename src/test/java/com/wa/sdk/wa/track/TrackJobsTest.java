/*
 * Drives the app through AppDriver with page "report" commands and activity lifecycle changes,
 * then checks what reached the local SDK server, the AppsFlyer logged events and the Firebase
 * logged events. Each test begins with a fresh TrackDispatcher, and a test that calls
 * freshDispatcher again before a second launch makes that launch act as the next app start, which
 * replays what the earlier dispatcher queued. launch returns once a new ghw_startup event has
 * arrived, and received polls until a named event exists and returns the newest one. Server events
 * add up across launches, so tests count before an action and compare after it.
 */
package com.wa.sdk.wa.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.evlerel.wormobile.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.wa.sdk.wa.user.LoginTestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;
import sdkserver.TrackEndpoints;

/** Event tracking from the app's start (page reports, offline queue, session, ROI backfill). */
public class TrackJobsTest extends AppTest {

    /** Each test is a new process: a fresh dispatcher on this test's application. */
    @Before
    public void freshDispatcher() {
        // Tests also call this mid-test, right before a second launch, to stand for the next
        // process start.
        newProcess(TrackDispatcher.class);
    }

    static AppDriver launch() {
        // The count is taken before starting because an earlier launch in the same test already
        // left ghw_startup events, and waiting for "non-empty" would return at once.
        int startups = TrackEndpoints.events("ghw_startup").size();
        AppDriver app = AppDriver.start();
        await(app, () -> TrackEndpoints.events("ghw_startup").size() > startups);
        return app;
    }

    /**
     * In the tests below, type 1 leads to ghw_user_import, type 4 to ghw_level_achieved plus
     * ghw_self_lv_<level>, and type 5 to ghw_self_tutorial_completed. zhanli is always 1200 and
     * arrives as context.fighting.
     */
    static String report(int type, String serverId, String roleId, int level) {
        return "{\"cmd\":\"report\",\"data\":{\"type\":" + type + ",\"serverId\":\"" + serverId + "\",\"roleId\":\"" + roleId
                + "\",\"name\":\"Hero\",\"level\":" + level + ",\"zhanli\":1200,\"ctime\":1765700000000}}";
    }

    /**
     * await polls until at least one event with this name exists, and the last element is
     * returned, so a repeated event is checked by its newest copy.
     */
    static JsonObject received(AppDriver app, String name) {
        await(app, () -> !TrackEndpoints.events(name).isEmpty());
        List<JsonObject> events = TrackEndpoints.events(name);
        return events.get(events.size() - 1);
    }

    @Test
    public void reportsReachServerAppsFlyerAndFirebase() {
        AppDriver app = launch();
        // Reports go in order: identity first, then the level, then the tutorial, so the later
        // events carry the serverId and roleId set by the first.
        app.page(report(1, "s1", "r1", 4)).page(report(4, "s1", "r1", 5)).page(report(5, "s1", "r1", 5));

        JsonObject userImport = received(app, "ghw_user_import");
        assertEquals("s1", userImport.get("serverId").getAsString());
        assertEquals("r1", userImport.get("gameUserId").getAsString());
        JsonObject levelUp = received(app, "ghw_level_achieved");
        assertEquals("r1", levelUp.get("gameUserId").getAsString());
        assertEquals(5, levelUp.getAsJsonObject("context").get("level").getAsInt());
        assertEquals(1200, levelUp.getAsJsonObject("context").get("fighting").getAsInt());
        // The level 5 from the type 4 report becomes the server event name ghw_self_lv_5.
        assertEquals("s1", received(app, "ghw_self_lv_5").get("serverId").getAsString());
        received(app, "ghw_self_tutorial_completed");

        List<String> af = new ArrayList<>();
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getLoggedEvents()) af.add(e.name);
        // AppsFlyer gets its own names, such as af_level_achieved and lv_5 without the ghw_self_
        // prefix, while the server got ghw_level_achieved and ghw_self_lv_5.
        assertTrue(af.containsAll(List.of("ghw_user_import", "af_level_achieved", "lv_5", "ghw_self_tutorial_completed")));
        List<String> fb = new ArrayList<>();
        Bundle levelParams = null;
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getLoggedEvents()) {
            fb.add(e.name);
            if (e.name.equals("level_up")) levelParams = e.params;
        }
        assertTrue(fb.containsAll(List.of("ghw_user_import", "level_up", "lv_5", "ghw_self_tutorial_completed")));
        // levelParams is set because containsAll above proved level_up was logged. Firebase
        // receives fighting as the string "1200", while the server context holds the number.
        assertEquals("1200", levelParams.getString("fighting"));
    }

    @Test
    public void firstReportSetsIdentityOnce() {
        AppDriver app = launch();
        int imports = TrackEndpoints.events("ghw_user_import").size();
        // The second type 1 report names a different server and role, and the tutorial report for
        // s8/r8 must still carry the first identity.
        app.page(report(1, "s7", "r7", 3)).page(report(1, "s8", "r8", 3)).page(report(5, "s8", "r8", 3));

        JsonObject tutorial = received(app, "ghw_self_tutorial_completed");
        assertEquals("s7", tutorial.get("serverId").getAsString());
        assertEquals("r7", tutorial.get("gameUserId").getAsString());
        // Two type 1 reports add only one import event, because identity is set once.
        assertEquals(imports + 1, TrackEndpoints.events("ghw_user_import").size());
    }

    @Test
    public void eventsTrackedWhileServerDownAreSentOnNextStart() throws Exception {
        AppDriver app = launch();
        // The server is stopped before the reports so that their posts fail.
        SdkServer.stop();
        app.page(report(1, "s2", "r2", 9)).page(report(4, "s2", "r2", 10));
        Thread.sleep(1000); // the posts fail and the events go to the queue file
        // settle lets the main-thread work from the failed posts finish before the server comes
        // back.
        app.settle();

        SdkServer.start();
        // Nothing was received while the server was down, so any event found after the next launch
        // must come from the queue.
        assertTrue(TrackEndpoints.events().isEmpty());
        // A fresh dispatcher makes the launch below behave like the next start, which sends the
        // queued events.
        freshDispatcher();
        AppDriver next = launch();
        assertEquals("r2", received(next, "ghw_user_import").get("gameUserId").getAsString());
        assertEquals(10, received(next, "ghw_level_achieved").getAsJsonObject("context").get("level").getAsInt());
        received(next, "ghw_self_lv_10");
    }

    @Test
    public void sessionStartAndHeartbeatReachServer() throws Exception {
        // MainActivity is built directly instead of through AppDriver so that the test can pause,
        // stop, restart and resume it. Because of that, the waits use waitOnMain.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitOnMain(() -> !TrackEndpoints.events("ghw_startup").isEmpty());
        int before = TrackEndpoints.events("ghw_session").size();
        main.pause().stop();     // to the background: the session ends
        main.restart().resume(); // back: a new session starts
        // sessionTypes(before) looks only at session events after the count. The background and
        // foreground round trip must yield types 0 and 1 but not yet 2.
        waitOnMain(() -> sessionTypes(before).contains(0));
        assertTrue(sessionTypes(before).contains(1));
        assertFalse(sessionTypes(before).contains(2));

        // Advancing the main looper by five minutes runs the tasks delayed within that time, and
        // type 2 is expected only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitOnMain(() -> sessionTypes(before).contains(2));
    }

    @Test
    public void roiEventsAreTrackedAndConfirmedAfterLogin() throws Exception {
        LoginTestSupport.freshLoginState();
        LoginTestSupport.autoGuestLogin();
        // Set on the server before the first launch, so that start already reads it.
        CoreEndpoints.parameters.put("isOpenEventSend", 1);
        String userId = LoginTestSupport.loginAsGuest(launch()).get("userid").getAsString();
        // The server holds a pending ghw_purchase for this user. record identifies it so the test
        // can poll its status.
        long record = TrackEndpoints.addPendingEvent(userId, "ghw_purchase", 4.99, "USD");

        freshDispatcher();
        AppDriver next = launch();
        LoginTestSupport.loginAsGuest(next);
        // After the next start and login, the record's status turns "1" and the purchase event
        // carries the user id and the price.
        await(next, () -> "1".equals(TrackEndpoints.pendingStatus(record)));
        JsonObject purchase = received(next, "ghw_purchase");
        assertEquals(userId, purchase.get("userId").getAsString());
        assertEquals(4.99, purchase.getAsJsonObject("context").get("price").getAsDouble(), 0.001);
    }

    private static List<Integer> sessionTypes(int from) {
        List<Integer> types = new ArrayList<>();
        List<JsonObject> sessions = TrackEndpoints.events("ghw_session");
        // Math.min keeps subList from throwing when from exceeds the list size. For example, from
        // 3 with 2 events gives an empty range.
        for (JsonObject e : sessions.subList(Math.min(from, sessions.size()), sessions.size())) {
            types.add(e.getAsJsonObject("context").get("sessionType").getAsInt());
        }
        return types;
    }
}
