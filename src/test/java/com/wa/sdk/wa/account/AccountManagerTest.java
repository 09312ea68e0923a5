/*
 * Drives the account manager that the page's gameLogout command opens, through its main paths:
 * listing bound platforms, binding an email, unbinding, creating or switching accounts, going
 * back, refreshing an expired token, and refusing a wrong code or a platform another user holds.
 * Each test starts from a fresh guest login through startAsGuest and may change the server's
 * account records through UserEndpoints before opening the manager with openManager. Rows are then
 * read and tapped through AccountSupport. Assertions compare what the screen shows with the
 * server's state and request counts, so the UI and the server must agree.
 */
package com.wa.sdk.wa.account;

import static com.wa.sdk.wa.account.AccountSupport.recordAccountCallback;
import static com.wa.sdk.wa.account.AccountSupport.shownId;
import static com.wa.sdk.wa.account.AccountSupport.startAsGuest;
import static com.wa.sdk.wa.account.AccountSupport.tapRow;
import static com.wa.sdk.wa.account.AccountSupport.userId;
import static com.wa.sdk.wa.user.LoginTestSupport.codeFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.evlerel.wormobile.MainActivity;
import com.google.android.gms.games.PlayGames;
import com.wa.sdk.wa.CustomDialog;
import com.wa.sdk.wa.LoginDialog2;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.BindDialog;
import com.wa.sdk.wa.user.LoginTestSupport;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import sdkserver.UserEndpoints;

/** The account manager through the page's gameLogout, against the SDK server stand-in. */
public class AccountManagerTest extends AppTest {

    /** gameLogout, then waits until the bound list has loaded (the bind buttons are enabled). */
    private static void openManager(AppDriver app) {
        app.page("{\"cmd\":\"gameLogout\",\"data\":{}}");
        assertTrue(app.front() instanceof WAAccountActivity);
        // row() is checked for null first so the [2] lookup cannot throw while the adapter has no
        // WINGA item yet; an enabled bind button is taken to mean the list has loaded.
        await(app, () -> AccountSupport.row(app, "WINGA") != null && AccountSupport.row(app, "WINGA")[2].isEnabled());
    }

    /** Back on the game page, logged in as another user than guest: the page got loginout. */
    private static void backWithAnotherUser(AppDriver app, String guest) {
        // Creating or switching an account finishes the manager asynchronously, so the test waits
        // for MainActivity before draining the messages sent to the page since startAsGuest.
        await(app, () -> app.front() instanceof MainActivity);
        List<String> sent = app.newPageMessages();
        assertTrue(sent.toString(), sent.toString().contains("loginout"));
        // A different user id shows that the login really changed, not just that loginout was
        // sent.
        assertNotEquals(guest, userId());
    }

    @Test
    public void gameLogoutListsTheBoundAccounts() {
        AppDriver app = startAsGuest();
        // Binding on the server before opening means the manager's first list request already
        // includes this platform.
        UserEndpoints.bindPlatform(UserEndpoints.account(userId()), "GOOGLE", "g-player-1");
        // The count taken before opening lets the last assertion prove that opening made exactly
        // one bind_list request.
        int lists = SdkServer.get().getRequests("/v4/bind_list.do").size();
        openManager(app);
        assertEquals("g-player-1", shownId(app, "GOOGLE"));
        // A platform with no binding shows the unbound string rather than an empty id.
        assertEquals(app.front().getString(R.string.wa_sdk_account_unbound), shownId(app, "WINGA"));
        assertEquals(lists + 1, SdkServer.get().getRequests("/v4/bind_list.do").size());
    }

    @Test
    public void bindEmailWithCodeFromServerLog() throws Exception {
        AppDriver app = startAsGuest();
        openManager(app);
        // Must run after openManager, because it wraps the accountCallback field that the open
        // manager holds.
        List<String> events = recordAccountCallback();
        tapRow(app, "WINGA");
        assertTrue(app.dialog() instanceof BindDialog);
        // Moves the test clock on 1100 ms so delayed work queued when the dialog opened runs
        // before its tabs are tapped.
        app.later(1100);
        app.tap("wa_sdk_tab_bind_email").type("wa_edt_email", "bind@example.com").tap("wa_btn_send_email_code");
        // codeFor returns the code the server recorded for this address, so the bind uses the code
        // a user would receive.
        app.type("wa_edt_email_code", codeFor("bind@example.com"))
                .type("wa_edt_password_1", "secret1").type("wa_edt_password_2", "secret1").tap("wa_btn_bind_email");
        await(app, () -> "bind@example.com".equals(shownId(app, "WINGA")));
        assertEquals("bind@example.com", UserEndpoints.account(userId()).email);
        // Events are recorded as "bound <isBound> <platform> <code>", so this expects a successful
        // WINGA bind with code 200.
        assertTrue(events.toString(), events.contains("bound true WINGA 200"));
        // Binding changes only the account's bindings, so no message such as loginout reaches the
        // page.
        assertTrue(app.newPageMessages().isEmpty());
    }

    @Test
    public void unbindGoogleRemovesItFromTheList() {
        AppDriver app = startAsGuest();
        UserEndpoints.bindPlatform(UserEndpoints.account(userId()), "GOOGLE", "g-player-2");
        openManager(app);
        tapRow(app, "GOOGLE");
        // only the device's guest account would be left: the manager warns first
        assertTrue(app.dialog() instanceof CustomDialog);
        app.tap("wa_sdk_btn_custom_dialog_positive");
        // The row reloads asynchronously; the test waits until the GOOGLE id reads as unbound
        // again.
        await(app, () -> app.front().getString(R.string.wa_sdk_account_unbound).equals(shownId(app, "GOOGLE")));
        assertFalse(UserEndpoints.account(userId()).platforms.containsKey("GOOGLE"));
    }

    @Test
    public void createNewAccountLogsItInAndSendsLoginout() {
        AppDriver app = startAsGuest();
        String guest = userId();
        openManager(app);
        app.tap("wa_sdk_btn_account_create");
        // Confirms the dialog that the create button raises; without this tap no account is
        // created.
        app.tap("wa_sdk_btn_custom_dialog_positive");
        backWithAnotherUser(app, guest);
        assertNotNull(UserEndpoints.account(userId()));
    }

    @Test
    public void switchAccountLogsIntoAnotherAccountAndSendsLoginout() {
        AppDriver app = startAsGuest();
        String guest = userId();
        openManager(app);
        app.tap("wa_sdk_btn_account_switch");
        // Switch opens the login dialog instead of logging in directly, and the test then picks
        // GOOGLE as the login way.
        assertNotNull(LoginTestSupport.showing(LoginDialog2.class));
        LoginTestSupport.tapLoginWay(app, "GOOGLE");
        backWithAnotherUser(app, guest);
        // The new account must carry a GOOGLE binding, which shows the login went through that
        // platform.
        assertNotNull(UserEndpoints.account(userId()).platforms.get("GOOGLE"));
    }

    @Test
    public void backClosesWithNothingSent() {
        AppDriver app = startAsGuest();
        String guest = userId();
        openManager(app);
        // Back leaves the manager with no account change: no page message, same user id.
        app.back();
        assertTrue(app.front() instanceof MainActivity);
        assertTrue(app.newPageMessages().isEmpty());
        assertEquals(guest, userId());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheListLoads() {
        AppDriver app = startAsGuest();
        UserEndpoints.bindPlatform(UserEndpoints.account(userId()), "GOOGLE", "g-player-3");
        // With the token expired, the first bind_list fails; the SDK refreshes once and lists
        // again, so the counts rise by 2 and by 1.
        UserEndpoints.expireToken(userId());
        int lists = SdkServer.get().getRequests("/v4/bind_list.do").size();
        int refreshes = SdkServer.get().getRequests("/v4/refresh_token.do").size();
        openManager(app);
        assertEquals("g-player-3", shownId(app, "GOOGLE"));
        assertEquals(lists + 2, SdkServer.get().getRequests("/v4/bind_list.do").size());
        assertEquals(refreshes + 1, SdkServer.get().getRequests("/v4/refresh_token.do").size());
    }

    @Test
    public void wrongBindCodeIsRefusedAndNothingIsBound() {
        AppDriver app = startAsGuest();
        openManager(app);
        tapRow(app, "WINGA");
        app.later(1100);
        app.tap("wa_sdk_tab_bind_email").type("wa_edt_email", "wrong@example.com").tap("wa_btn_send_email_code");
        // Picks a code that surely differs from the real one: if the server's code is 000000,
        // 111111 is sent instead.
        String wrong = "000000".equals(codeFor("wrong@example.com")) ? "111111" : "000000";
        app.type("wa_edt_email_code", wrong)
                .type("wa_edt_password_1", "secret1").type("wa_edt_password_2", "secret1").tap("wa_btn_bind_email");
        // The refusal appears only as a toast, the bind dialog stays open for another try, and the
        // server records no email.
        assertTrue(app.newToasts().contains(app.front().getString(R.string.wa_sdk_incorrect_verification_code)));
        assertTrue(app.dialog() instanceof BindDialog);
        assertNull(UserEndpoints.account(userId()).email);
    }

    @Test
    public void platformBoundToAnotherUserIsRefused() {
        // Created before startAsGuest, so this account is separate from the guest account the test
        // logs into.
        UserEndpoints.Account other = UserEndpoints.newAccount();
        AppDriver app = startAsGuest();
        openManager(app);
        // the Play Games stand-in's player is already bound to another user
        UserEndpoints.bindPlatform(other, "GOOGLE", googlePlayerId(app));
        tapRow(app, "GOOGLE");
        List<String> toasts = new ArrayList<>();
        String refused = app.front().getString(R.string.wa_sdk_account_bound_other_user);
        // The refusal arrives after several asynchronous steps, so the loop settles up to 20
        // times, collecting toasts until the refusal message appears.
        for (int i = 0; i < 20 && !toasts.contains(refused); i++) {
            app.settle();
            toasts.addAll(app.newToasts());
        }
        assertTrue(toasts.toString(), toasts.contains(refused));
        assertFalse(UserEndpoints.account(userId()).platforms.containsKey("GOOGLE"));
        // The button stays enabled after the refusal, so GOOGLE can still be bound later.
        assertTrue(((Button) AccountSupport.row(app, "GOOGLE")[2]).isEnabled());
    }

    private static String googlePlayerId(AppDriver app) {
        // Gets the current player's id from the Play Games players client of the main activity,
        // read straight from the returned Task.
        return PlayGames.getPlayersClient(app.main()).getCurrentPlayerId().getResult();
    }
}
