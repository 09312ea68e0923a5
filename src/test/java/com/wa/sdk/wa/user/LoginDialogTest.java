/*
 * Each test starts at the front login dialog. openDialog resets login state and online parameters,
 * starts the app and sends gameLogin; with no cached login and no autoGuestLogin parameter, this
 * shows LoginDialog2. Tests tap through that dialog or through LoginDialog, which is reached via
 * "More". They read verification codes from the server log through codeFor. Then they check the
 * page's gameLogin answer (via loggedIn), the server's account records and the fields of the last
 * request on a path.
 */
package com.wa.sdk.wa.user;

import static com.wa.sdk.wa.user.LoginTestSupport.codeFor;
import static com.wa.sdk.wa.user.LoginTestSupport.freshLoginState;
import static com.wa.sdk.wa.user.LoginTestSupport.lastPageData;
import static com.wa.sdk.wa.user.LoginTestSupport.showing;
import static com.wa.sdk.wa.user.LoginTestSupport.tap;
import static com.wa.sdk.wa.user.LoginTestSupport.tapLoginWay;
import static com.wa.sdk.wa.user.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.google.gson.JsonObject;
import com.wa.sdk.wa.LoginDialog;
import com.wa.sdk.wa.LoginDialog2;

import org.junit.Before;
import org.junit.Test;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;
import sdkserver.UserEndpoints;

/** The login dialogs from the page's gameLogin, against the SDK server stand-in. */
public class LoginDialogTest extends AppTest {

    private AppDriver app;

    @Before
    public void openDialog() {
        freshLoginState();
        CoreEndpoints.parameters.clear();
        app = AppDriver.start();
        app.page("{\"cmd\":\"gameLogin\",\"data\":{}}");
        assertNotNull("login dialog shown", showing(LoginDialog2.class));
    }

    private JsonObject loggedIn() {
        // The login finishes after the tap, so the answer is polled for. A success needs retcode
        // "0" and the front dialog closed.
        await(app, () -> lastPageData(app, "gameLogin") != null);
        JsonObject data = lastPageData(app, "gameLogin");
        assertEquals("0", data.get("retcode").getAsString());
        assertNull(showing(LoginDialog2.class));
        return data;
    }

    /** "More" opens the WINGA account dialog on its email tab. */
    private LoginDialog accountDialog(boolean email) {
        // With email false the dialog stays on its default tab, which the mobile test relies on.
        tap(app, showing(LoginDialog2.class), "wa_btn_more_entrance");
        LoginDialog dialog = showing(LoginDialog.class);
        assertNotNull(dialog);
        if (email) tap(app, dialog, "wa_sdk_tab_login_email");
        return dialog;
    }

    private static SdkServer.Request last(String path) {
        // Throws if no request was made on the path, so callers use it only after a request.
        java.util.List<SdkServer.Request> requests = SdkServer.get().getRequests(path);
        return requests.get(requests.size() - 1);
    }

    /**
     * The account is created on the server directly, with the MD5 of the password stored, as a
     * sign-in compares it.
     */
    private static String signUp(String email, String password) {
        UserEndpoints.Account account = UserEndpoints.newAccount();
        UserEndpoints.bindEmail(account, email, SdkServer.md5(password));
        return account.userId;
    }

    @Test
    public void googleLogin() {
        tapLoginWay(app, "GOOGLE");
        JsonObject data = loggedIn();
        UserEndpoints.Account account = UserEndpoints.account(data.get("userid").getAsString());
        assertNotNull(account.platforms.get("GOOGLE"));
        // The init request sent after the login names the platform used.
        assertEquals("GOOGLE", last("/v20/init.do").get("platform"));
    }

    @Test
    public void mobileLoginWithTheCodeFromTheServerLog() {
        LoginDialog dialog = accountDialog(false);
        type(dialog, "wa_edt_login_mobile", "5550100");
        tap(app, dialog, "wa_btn_send_code_mobile_login");
        // The test checks only that the number ends with the digits typed, so the full number is
        // read from the request and used for the code and for the lookup.
        String number = last("/v4/send_validate_code.do").get("mobile");
        assertTrue(number.endsWith("5550100"));
        type(dialog, "wa_edt_code_mobile_login", codeFor(number));
        tap(app, dialog, "wa_btn_login_mobile");
        JsonObject data = loggedIn();
        assertEquals(data.get("userid").getAsString(), UserEndpoints.byMobile(number).userId);
        assertNull(showing(LoginDialog.class));
    }

    @Test
    public void emailLoginAndAWrongPassword() {
        String userId = signUp("ann@example.com", "secret99");
        LoginDialog dialog = accountDialog(true);
        type(dialog, "wa_edt_login_email", "ann@example.com");
        type(dialog, "wa_edt_password_email_login", "wrong-one");
        // Earlier toasts are taken first, so the check below sees only the toasts from this tap.
        app.newToasts();
        int before = SdkServer.get().getRequests("/v8/sign_in.do").size();
        tap(app, dialog, "wa_btn_login_email");
        // The wait is for the request to reach the server, then settle lets the answer's toast
        // appear.
        await(app, () -> SdkServer.get().getRequests("/v8/sign_in.do").size() > before);
        app.settle();
        // The server's error code shows in the toast, the dialog stays open, and the page gets no
        // gameLogin answer.
        assertTrue(app.newToasts().toString().contains("4057"));
        assertTrue("dialog stays", dialog.isShowing());
        assertNull(lastPageData(app, "gameLogin"));

        type(dialog, "wa_edt_password_email_login", "secret99");
        tap(app, dialog, "wa_btn_login_email");
        assertEquals(userId, loggedIn().get("userid").getAsString());
        // the password travels as its MD5
        assertEquals(SdkServer.md5("secret99"), last("/v8/sign_in.do").get("password"));

        // the next start signs in again with the cached token (fast sign-in), asking nothing
        app = AppDriver.start();
        // Counted before sending gameLogin, so that exactly one fast sign-in is proven for this
        // start.
        int fast = SdkServer.get().getRequests("/v6/fast_sign_in.do").size();
        app.page("{\"cmd\":\"gameLogin\",\"data\":{}}");
        assertEquals(userId, loggedIn().get("userid").getAsString());
        assertEquals(fast + 1, SdkServer.get().getRequests("/v6/fast_sign_in.do").size());
    }

    @Test
    public void anEmptyEmailIsRefusedBeforeAnyRequest() {
        LoginDialog dialog = accountDialog(true);
        type(dialog, "wa_edt_password_email_login", "secret99");
        app.newToasts();
        int before = SdkServer.get().getRequests("/v8/sign_in.do").size();
        tap(app, dialog, "wa_btn_login_email");
        // The request count is unchanged: the empty email is refused in the dialog without
        // reaching the server.
        assertEquals(before, SdkServer.get().getRequests("/v8/sign_in.do").size());
        assertTrue(app.newToasts().contains("Please enter a correct email address"));
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() {
        String userId = signUp("bob@example.com", "oldpass1");
        LoginDialog dialog = accountDialog(true);
        tap(app, dialog, "wa_btn_forget_password");
        android.app.Dialog forgot = showing(com.wa.sdk.wa.ForgotPasswordDialog.class);
        assertNotNull(forgot);
        type(forgot, "wa_edt_email", "bob@example.com");
        tap(app, forgot, "wa_btn_send_email_code");
        type(forgot, "wa_edt_email_code", codeFor("bob@example.com"));
        // This step checks the emailed code and moves on to the new password fields.
        tap(app, forgot, "wa_btn_find_password");
        type(forgot, "wa_edt_password_1", "newpass2");
        type(forgot, "wa_edt_password_2", "newpass2");
        tap(app, forgot, "wa_btn_update_password");
        // The server's account now holds the MD5 of the new password.
        assertEquals(SdkServer.md5("newpass2"), UserEndpoints.account(userId).password);
        tap(app, forgot, "wa_btn_go_to_login");
        // Going back closes the reset flow and leaves the account dialog showing.
        assertTrue(dialog.isShowing());

        type(dialog, "wa_edt_login_email", "bob@example.com");
        type(dialog, "wa_edt_password_email_login", "newpass2");
        tap(app, dialog, "wa_btn_login_email");
        assertEquals(userId, loggedIn().get("userid").getAsString());
    }

    @Test
    public void signUpCreatesAnAccount() {
        LoginDialog dialog = accountDialog(true);
        // Registration opens in the same LoginDialog, so the fields below are found in it.
        tap(app, dialog, "wa_btn_register_email");
        type(dialog, "wa_edt_signup_email", "cy@example.com");
        tap(app, dialog, "wa_btn_send_code_email_signup");
        type(dialog, "wa_edt_code_email_signup", codeFor("cy@example.com"));
        type(dialog, "wa_edt_password_1", "cypass77");
        type(dialog, "wa_edt_password_2", "cypass77");
        tap(app, dialog, "wa_btn_email_signup");
        JsonObject data = loggedIn();
        UserEndpoints.Account account = UserEndpoints.accountForEmail("cy@example.com");
        assertEquals(account.userId, data.get("userid").getAsString());
        assertEquals(SdkServer.md5("cypass77"), account.password);
    }

    @Test
    public void closingTheDialogSendsMinusOne() {
        // Closing answers the page at once with retcode "-1", so no await is needed.
        tap(app, showing(LoginDialog2.class), "wa_sdk_ibtn_close");
        JsonObject data = lastPageData(app, "gameLogin");
        assertNotNull(data);
        assertEquals("-1", data.get("retcode").getAsString());
        assertNull(showing(LoginDialog2.class));
    }
}
