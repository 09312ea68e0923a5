/*
 * Checks the WA SDK's Firebase push path against SdkServer and PushEndpoints. This covers the
 * token upload after a guest login, data messages turned into notifications, taps routed through
 * WAFirebaseClickActionActivity, delivery receipts and open confirmations, and receipt retries.
 * Most tests first wait until the server holds the device token for the logged-in user. deliver()
 * builds the data-message intent FirebaseMessagingService expects and finds the new notification
 * by comparing notification lists before and after; tap() replays the notification's
 * PendingIntent. Network results are polled with waitOnMain, and delayed retries are driven by
 * advancing the main looper's clock.
 */
package com.wa.sdk.firebase.push;

import static com.wa.sdk.wa.user.LoginTestSupport.proxyLoginAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.appsflyer.AppsFlyerLib;
import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.evlerel.wormobile.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import sdkserver.PushEndpoints;
import sdkserver.SdkServer;

public class PushTest extends AppTest {

    private Application app;
    private String userId;
    private String token;

    @Before
    public void startAppAndLogin() {
        app = RuntimeEnvironment.getApplication();
        AppDriver driver = AppDriver.start();
        userId = proxyLoginAsGuest(driver);
        // getResult is read without waiting, so the token task must already be complete when login
        // returns.
        token = FirebaseMessaging.getInstance().getToken().getResult();
    }

    @Test
    public void deviceTokenReachesServerForThisUser_againOnTokenRefresh() {
        waitOnMain(() -> token.equals(PushEndpoints.tokenOfUser(userId)));
        // Lets uploads left over from login finish, so the baseline count below stops rising.
        settleOnMain();

        int uploads = SdkServer.get().getRequests("/v1/push_message/refresh_token.do").size();
        Intent refresh = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        // An ACTION_NEW_TOKEN intent with a "token" extra tells the messaging service about a new
        // token; startCommand delivers it.
        Robolectric.buildService(WAFirebaseMessagingService.class, refresh).create().startCommand(0, 1);
        waitOnMain(() -> SdkServer.get().getRequests("/v1/push_message/refresh_token.do").size() > uploads);
        // get(uploads) is the first upload after the baseline, and it must name this user.
        assertEquals(userId, SdkServer.get().getRequests("/v1/push_message/refresh_token.do").get(uploads).get("userId"));
        // The same token is also handed to AppsFlyer as its uninstall token.
        assertEquals(token, AppsFlyerLib.getInstance().getUninstallToken());
    }

    @Test
    public void waMessageShowsNotificationAndSendsReceipt_otherSourceShowsNothing() {
        waitOnMain(() -> token.equals(PushEndpoints.tokenOfUser(userId)));
        String msgId = PushEndpoints.sendMessage(token);
        // A message with source "WA" and action type "1" posts a notification with the title,
        // text, channel and small icon checked below.
        Notification notification = deliver("WA", msgId, "1", null);
        assertEquals("Daily gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your gift is waiting", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("wing_channel_01", notification.getChannelId());
        assertEquals(com.wa.sdk.firebase.R.drawable.wa_push_ic_notification, notification.getSmallIcon().getResId());
        waitOnMain(() -> userId.equals(PushEndpoints.receiptOf(msgId)));

        String otherId = PushEndpoints.sendMessage(token);
        // A source other than "WA" posts no notification, and a second of looper time later still
        // no receipt exists.
        assertNull(deliver("OTHER", otherId, "1", null));
        idleFor(Duration.ofSeconds(1));
        assertNull(PushEndpoints.receiptOf(otherId));
    }

    @Test
    public void tapLaunchesAppOrOpensUrl_andOpenConfirmationReachesServer() {
        waitOnMain(() -> token.equals(PushEndpoints.tokenOfUser(userId)));
        String launchId = PushEndpoints.sendMessage(token);
        // Action type 1 launches MainActivity, and its open confirmation must reach the server.
        Intent started = tap(deliver("WA", launchId, "1", null));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        waitOnMain(() -> PushEndpoints.openedAction(launchId) != null);

        String urlId = PushEndpoints.sendMessage(token);
        // Action type 2 with a url in actionValue opens that url, and the open confirmation is
        // recorded with action "3".
        started = tap(deliver("WA", urlId, "2", "{\"url\":\"https://example.com/gift\"}"));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/gift", started.getDataString());
        waitOnMain(() -> "3".equals(PushEndpoints.openedAction(urlId)));

        // an app that is not installed, no url and no store app: its store page opens
        started = tap(deliver("WA", PushEndpoints.sendMessage(token), "2", "{\"packageName\":\"com.example.absent\"}"));
        // Only the prefix is compared, because a referrer value follows it.
        assertTrue(started.getDataString(), started.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example.absent&referrer="));
    }

    @Test
    public void actionType3IsIgnored_actionType5ShowsWithoutReceiptOrConfirmation() {
        waitOnMain(() -> token.equals(PushEndpoints.tokenOfUser(userId)));
        String verifyId = PushEndpoints.sendMessage(token);
        // Action type 3 posts nothing and sends no receipt.
        assertNull(deliver("WA", verifyId, "3", null));

        String silentId = PushEndpoints.sendMessage(token);
        // Action type 5 posts a notification that launches MainActivity, but sends neither a
        // receipt nor an open confirmation.
        Intent started = tap(deliver("WA", silentId, "5", null));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        idleFor(Duration.ofSeconds(1));
        assertNull(PushEndpoints.receiptOf(verifyId));
        assertNull(PushEndpoints.receiptOf(silentId));
        assertNull(PushEndpoints.openedAction(silentId));
    }

    @Test
    public void failedReceiptIsRetriedEveryTenMinutesAtMostThreeTimes() {
        // The server never sent this message, so it refuses every receipt for it.
        String msgId = "not-sent-by-server";
        PushApi.getInstance().sendNotificationReceipt(msgId, 0);
        // Four rounds: the first send plus three retries. Each round waits for that attempt's
        // request, checks that nothing more arrives during nine minutes of looper time, then
        // advances one more minute so the ten-minute retry comes due. After the fourth attempt,
        // the final minute produces nothing, so the count stays at 4.
        for (int attempt = 1; attempt <= 4; attempt++) {
            final int sent = attempt;
            waitOnMain(() -> receiptRequests(msgId) == sent);
            settleOnMain();
            idleFor(Duration.ofMinutes(9));
            assertEquals(attempt, receiptRequests(msgId));
            idleFor(Duration.ofMinutes(1));
        }
        settleOnMain();
        assertEquals(4, receiptRequests(msgId));
    }

    /** Delivers a data message to the messaging service; returns the notification it showed, or null. */
    private Notification deliver(String source, String msgId, String actionType, String actionValue) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "wing");
        intent.putExtra("msgSource", source);
        intent.putExtra("msgId", msgId);
        intent.putExtra("title", "Daily gift");
        intent.putExtra("content", "Your gift is waiting");
        intent.putExtra("icon", "wa_push_ic_notification");
        intent.putExtra("alertType", "6");
        intent.putExtra("actionType", actionType);
        if (actionValue != null) {
            intent.putExtra("actionValue", actionValue);
        }
        List<Notification> before = notifications();
        // Each delivery uses a freshly created service; the idle runs whatever it posted to the
        // main looper.
        Robolectric.buildService(WAFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        ShadowLooper.shadowMainLooper().idle();
        // Returns the first notification not in the earlier snapshot, compared with Notification's
        // equals.
        for (Notification notification : notifications()) {
            if (!before.contains(notification)) return notification;
        }
        return null;
    }

    /** The user's tap: the notification's intent starts the click activity, which starts the target. */
    private Intent tap(Notification notification) {
        assertNotNull(notification);
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent clickIntent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WAFirebaseClickActionActivity.class.getName(), clickIntent.getComponent().getClassName());
        // setup takes the click activity through its start-up steps, and the application shadow
        // records the activity it starts from there.
        Robolectric.buildActivity(WAFirebaseClickActionActivity.class, clickIntent).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int receiptRequests(String msgId) {
        int count = 0;
        for (SdkServer.Request request : SdkServer.get().getRequests("/v1/push_message/send_receipt.do")) {
            // Counts only receipts naming this msgId, so receipts for other messages are ignored.
            if (msgId.equals(request.get("msgId"))) count++;
        }
        return count;
    }

    private static void idleFor(Duration duration) {
        // Advances the main looper's clock and runs tasks that come due, without waiting in real
        // time.
        ShadowLooper.shadowMainLooper().idleFor(duration);
    }
}
