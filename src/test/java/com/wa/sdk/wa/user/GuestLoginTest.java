/*
 * Covers the guest login path across starts. newDevice drops the login singletons and the online
 * parameters. autoGuestLogin then makes a new user a guest without the dialog. A second
 * AppDriver.start in the same test acts as the next launch, which logs in again from the cached
 * login. The tests check the server's account records, the fields of the last init request, and
 * what logout leaves behind.
 */
package com.wa.sdk.wa.user;

import static com.wa.sdk.wa.user.LoginTestSupport.autoGuestLogin;
import static com.wa.sdk.wa.user.LoginTestSupport.freshLoginState;
import static com.wa.sdk.wa.user.LoginTestSupport.lastPageData;
import static com.wa.sdk.wa.user.LoginTestSupport.loginAsGuest;
import static com.wa.sdk.wa.user.LoginTestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.google.gson.JsonObject;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.LoginDialog2;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;
import sdkserver.UserEndpoints;

/** Guest login from the page's gameLogin, auto login on the next start, logout. */
public class GuestLoginTest extends AppTest {

    @Before
    public void newDevice() {
        freshLoginState();
        // Clearing keeps an autoGuestLogin or other parameter set by an earlier test from changing
        // this one.
        CoreEndpoints.parameters.clear();
    }

    @Test
    public void firstStartGetsAGuestAndTheNextStartLogsInAgain() {
        autoGuestLogin();
        AppDriver app = AppDriver.start();
        JsonObject first = loginAsGuest(app);
        String userId = first.get("userid").getAsString();
        assertFalse(userId.isEmpty());
        // The token the page received is the one the server stored for the account.
        assertEquals(first.get("token").getAsString(), UserEndpoints.account(userId).token);
        assertNotNull(UserEndpoints.account(userId).platforms.get("GUEST"));
        assertNull("no dialog for a new guest", showing(LoginDialog2.class));

        // No freshLoginState runs before this start, so the login cached by the first start is
        // still in effect.
        AppDriver next = AppDriver.start();
        JsonObject second = loginAsGuest(next);
        assertEquals(userId, second.get("userid").getAsString());
        assertNull("auto login asks nothing", showing(LoginDialog2.class));
        // the next start sends the cached identity
        List<SdkServer.Request> inits = SdkServer.get().getRequests("/v20/init.do");
        // The last init request comes from the second start and must carry the first login's user
        // id and token.
        SdkServer.Request last = inits.get(inits.size() - 1);
        assertEquals(userId, last.get("userId"));
        assertEquals(first.get("token").getAsString(), last.get("ghwToken"));
    }

    @Test
    public void logoutClearsTheSessionAndTheLoginCache() {
        autoGuestLogin();
        AppDriver app = AppDriver.start();
        loginAsGuest(app);
        WAUserProxy.logout();
        app.settle();
        // After logout there is no login data, and the last platform is the empty string, not
        // null.
        assertNull(WASdkLogin.getInstance().getLoginSession().getLoginData());
        assertEquals("", WASdkLogin.getInstance().getLoginSession().getLastLoginPlatform());

        // without the cached platform the dialog is shown (no automatic guest now)
        CoreEndpoints.parameters.remove("autoGuestLogin");
        // The singletons are dropped again, so the next start sees only what logout left
        // persisted.
        freshLoginState();
        AppDriver next = AppDriver.start();
        next.page("{\"cmd\":\"gameLogin\",\"data\":{}}");
        // With no cached platform, gameLogin gets no answer yet: the page waits while the dialog
        // is shown.
        assertNull(lastPageData(next, "gameLogin"));
        assertNotNull(showing(LoginDialog2.class));
    }
}
