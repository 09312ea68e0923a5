/*
 * Exercises the account services reachable from the game page: account deletion and the reminder
 * at the next login, the user-center notice, getCID, the review dialog and the help desk. A
 * @Before hook opens every feature through the server's online parameters. Tests that need a
 * closed feature set one value to 0 before calling startAsGuest, so the SDK reads it at start.
 * Results are read from the front activity, toasts, messages sent to the page, SDK logs and server
 * account records, with Answer holding the SDK's asynchronous callbacks.
 */
package com.wa.sdk.wa.account;

import static com.wa.sdk.wa.account.AccountSupport.startAsGuest;
import static com.wa.sdk.wa.account.AccountSupport.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.evlerel.wormobile.MainActivity;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.UserNoticeDialog;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LoginTestSupport;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import net.aihelp.init.AIHelpSupport;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import sdkserver.CoreEndpoints;
import sdkserver.DeletionEndpoints;
import sdkserver.UserEndpoints;

/** delAccount, getCID, showReview and showhelp through MainActivity. */
public class AccountServicesTest extends AppTest {

    @Before
    public void openEverything() {
        // These values are set before any test starts the app, so the SDK's first parameter fetch
        // already sees them.
        CoreEndpoints.parameters.put("isOpenAccountDelete", 1);
        CoreEndpoints.parameters.put("deletingAccountRemind", 1);
        CoreEndpoints.parameters.put("userCenterStatusV2", 1);
        CoreEndpoints.parameters.put("isOpenGameReview", 1);
        CoreEndpoints.parameters.put("isOpenKefuV2", 1);
        CoreEndpoints.parameters.put("kefuEntranceId", "E100");
    }

    /** Starts a guest login and settles; the answer lands in the returned Answer. */
    private static Answer<WALoginResult> login(AppDriver app) {
        Answer<WALoginResult> answer = new Answer<>();
        WAUserProxy.login(app.main(), "GUEST", answer, null);
        // Settling runs queued work, so any dialog the login raises is already showing when the
        // caller checks app.dialog().
        app.settle();
        return answer;
    }

    @Test
    public void delAccountAppliesLogsOutAndLaterLoginReportsPendingDeletion() {
        AppDriver app = startAsGuest();
        String userId = userId();
        app.page("{\"cmd\":\"delAccount\",\"data\":{}}");
        assertTrue(app.front() instanceof WAAccountDeletionActivity);
        // Moves the clock on 1100 ms so the deletion screen's delayed setup runs before its views
        // are used.
        app.later(1100);
        ((CheckBox) app.find("wa_sdk_cb_id_read")).setChecked(true);
        app.tap("wa_sdk_tv_next");
        await(app, () -> app.find("wa_sdk_tv_finish") != null);
        app.tap("wa_sdk_tv_finish");
        assertTrue(app.front() instanceof MainActivity);
        // Applying deletion logs the user out: the page gets loginout and the server records a
        // deletion date.
        assertTrue(app.newPageMessages().toString().contains("loginout"));
        assertNotNull(UserEndpoints.account(userId).deleteDate);

        // the next login hits 4084: the SDK asks; cancelling ends the login with 4084
        Answer<WALoginResult> refused = login(app);
        AlertDialog remind = (AlertDialog) app.dialog();
        assertNotNull(remind);
        // The negative button cancels the reminder, so the login ends with 4084 instead of
        // proceeding.
        remind.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals(4084, (int) refused.code);
        // going on revokes the deletion and logs in
        Answer<WALoginResult> revoked = login(app);
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive choice first revokes the deletion on the server, so the answer arrives
        // later and is awaited.
        await(app, revoked::done);
        assertEquals(userId, revoked.data.getUserId());
        // Revoking clears the deletion date, and the login returns the same user as before.
        assertNull(UserEndpoints.account(userId).deleteDate);
    }

    @Test
    public void delAccountClosedByParameterShowsTheErrorToast() {
        // Set before startAsGuest so the closed value is the one the SDK reads; the command then
        // never leaves MainActivity.
        CoreEndpoints.parameters.put("isOpenAccountDelete", 0);
        AppDriver app = startAsGuest();
        app.page("{\"cmd\":\"delAccount\",\"data\":{}}");
        assertTrue(app.front() instanceof MainActivity);
        // The expected text uses a full-width colon, and contains() needs the exact string.
        assertTrue(app.newToasts().contains("error：400 , account deletion function is close"));
    }

    @Test
    public void delAccountLoggedOutShowsTheErrorToast() {
        AppDriver app = startAsGuest();
        // Logging out through the proxy tells the page nothing; the command must find out from the
        // SDK's own login state.
        WAUserProxy.logout();
        app.page("{\"cmd\":\"delAccount\",\"data\":{}}");
        assertTrue(app.front() instanceof MainActivity);
        assertTrue(app.newToasts().contains("error：400 , user not login"));
    }

    @Test
    public void userCenterNoticeShowsTheCharacterIdAndUid() {
        AppDriver app = startAsGuest();
        Answer<WAShortUrlResult> result = new Answer<>();
        WAUserProxy.showUserCenterNoticeUI(app.main(), result);
        UserNoticeDialog dialog = (UserNoticeDialog) app.dialog();
        assertNotNull(dialog);
        String cid = DeletionEndpoints.characterId(userId());
        // The character id is filled in asynchronously, so the test waits for it before checking
        // the uid.
        await(app, () -> cid.equals(((TextView) dialog.findViewById(R.id.tv_character_id)).getText().toString()));
        assertEquals(userId(), ((TextView) dialog.findViewById(R.id.tv_uid)).getText().toString());
        app.tap("ibtn_close");
        // Closing with the close button reports "cancel" as the result message.
        assertEquals("cancel", result.message);
    }

    @Test
    public void getCidReturnsTheServersCharacterIdAndFailsLoggedOut() {
        AppDriver app = startAsGuest();
        String userId = userId();
        app.page("{\"cmd\":\"getCID\",\"data\":{}}");
        // Waits until a getCID reply has reached the page, then checks that it was the only
        // message sent.
        await(app, () -> LoginTestSupport.lastPageData(app, "getCID") != null);
        List<String> sent = app.newPageMessages();
        assertEquals(sent.toString(), 1, sent.size());
        // The reply must carry the character id the server holds for this user, compared as a
        // substring of the sent message.
        assertTrue(sent.get(0), sent.get(0).contains("{\"cmd\":\"getCID\",\"data\":{\"cid\":\"" + DeletionEndpoints.characterId(userId) + "\"}}"));

        WAUserProxy.logout();
        app.page("{\"cmd\":\"getCID\",\"data\":{}}");
        // Once logged out, the failure only goes to the log and nothing is sent to the page.
        assertTrue(logs("getCID").contains("onError: Not login yet"));
        assertTrue(app.newPageMessages().isEmpty());
    }

    @Test
    public void showReviewButtonsGiveTheirResults() {
        AppDriver app = startAsGuest();
        // Each pair is a button id and the text its result writes to the log.
        String[][] buttons = {{"wa_sdk_btn_reject", "no thanks"}, {"wa_sdk_btn_aihelp", "open ai help"}, {"wa_sdk_btn_review", "ReviewComplete"}};
        for (String[] button : buttons) {
            app.page("{\"cmd\":\"showReview\",\"data\":{}}");
            assertTrue(app.front() instanceof GameReviewDialogActivity);
            app.tap(button[0]);
            assertTrue(app.front() instanceof MainActivity);
            assertTrue(button[1], logs("WA_INTERFACE_4.3.0").contains(button[1]));
        }
        // Three buttons were tapped, but the page received only one showReviewRet message.
        List<String> sent = app.newPageMessages();
        assertEquals(sent.toString(), 1, sent.size());
        assertTrue(sent.get(0).contains("\"cmd\":\"showReviewRet\""));
    }

    @Test
    public void showReviewClosedByParameterFails() {
        CoreEndpoints.parameters.put("isOpenGameReview", 0);
        AppDriver app = startAsGuest();
        app.page("{\"cmd\":\"showReview\",\"data\":{}}");
        assertTrue(app.front() instanceof MainActivity);
        // With the parameter closed, the dialog never opens and only a failure is logged.
        assertTrue(logs("WA_INTERFACE_4.3.0").contains("open fail: 400 Game Review function is close"));
    }

    @Test
    public void showhelpOpensTheHelpDeskForThePlayer() {
        AppDriver app = startAsGuest();
        String userId = userId();
        // A report of type 1 gives the role data; the help-desk call below must carry roleId r42
        // as userId, serverId s7 and the SDK user id.
        app.page("{\"cmd\":\"report\",\"data\":{\"type\":1,\"serverId\":\"s7\",\"roleId\":\"r42\",\"name\":\"Hero\",\"level\":3}}");
        // Counting before the call proves that exactly one help-desk screen was opened.
        int before = AIHelpSupport.getShown().size();
        app.page("{\"cmd\":\"showhelp\",\"data\":{}}");
        List<String> shown = AIHelpSupport.getShown();
        assertEquals(before + 1, shown.size());
        String opened = shown.get(shown.size() - 1);
        assertTrue(opened, opened.contains("entrance=E100") && opened.contains("userId=r42") && opened.contains("serverId=s7")
                && opened.contains("\"WAUserId\":\"" + userId + "\""));
    }

    @Test
    public void showhelpClosedByParameterDoesNothing() {
        CoreEndpoints.parameters.put("isOpenKefuV2", 0);
        AppDriver app = startAsGuest();
        int before = AIHelpSupport.getShown().size();
        app.page("{\"cmd\":\"showhelp\",\"data\":{}}");
        // With the parameter closed, nothing is shown and no help message reaches the page.
        assertEquals(before, AIHelpSupport.getShown().size());
        assertFalse(app.newPageMessages().toString().contains("help"));
    }
}
