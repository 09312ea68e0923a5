/*
 * Checks login rules on both sides of the wire. post sends a URL-encoded form straight to the
 * local SdkServer, bypassing the SDK, so a captured request can be replayed with edited fields and
 * only its JSON "code" is read. lastFields copies the fields of the newest captured request on a
 * path. The other tests drive the email lock through the dialogs and check that a session survives
 * dropped login singletons and gets a new token.
 */
package com.wa.sdk.wa.user;

import static com.wa.sdk.wa.user.LoginTestSupport.autoGuestLogin;
import static com.wa.sdk.wa.user.LoginTestSupport.freshLoginState;
import static com.wa.sdk.wa.user.LoginTestSupport.loginAsGuest;
import static com.wa.sdk.wa.user.LoginTestSupport.showing;
import static com.wa.sdk.wa.user.LoginTestSupport.tap;
import static com.wa.sdk.wa.user.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.LoginDialog;
import com.wa.sdk.wa.LoginDialog2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;
import sdkserver.UserEndpoints;

/** Login rules: the server checks each osign over exactly its fields, the email lock, the session. */
public class LoginRulesTest extends AppTest {

    @Before
    public void newDevice() {
        freshLoginState();
        CoreEndpoints.parameters.clear();
    }

    private static int post(String path, Map<String, String> fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // The '&' goes only between pairs, so the form has none leading or trailing.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        // setDoOutput with a written body makes this a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkServer.PORT + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP status of 400 or more, so codes such as 4001 are read
        // from the JSON body of a response that succeeded at the HTTP level.
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return answer.get("code").getAsInt();
        }
    }

    private static Map<String, String> lastFields(String path) {
        List<SdkServer.Request> requests = SdkServer.get().getRequests(path);
        // A copy, so that editing the fields leaves the server's recorded request as it was.
        return new HashMap<>(requests.get(requests.size() - 1).fields);
    }

    @Test
    public void theOsignCoversExactlyTheSignedFields() throws Exception {
        autoGuestLogin();
        String userId = loginAsGuest(AppDriver.start()).get("userid").getAsString();
        Map<String, String> init = lastFields("/v20/init.do");
        // extInfo is not covered by the osign, so changing it still gives 200. Changing platform
        // below breaks the signature and gives 4001.
        init.put("extInfo", "not signed");
        assertEquals(200, post("/v20/init.do", init));
        init.put("platform", "APPSELF");
        assertEquals(4001, post("/v20/init.do", init));

        Map<String, String> fast = lastFields("/v20/init.do");
        // Only the four fields a fast sign-in needs are kept from the init request. The token and
        // a new osign are added to them.
        fast.keySet().retainAll(java.util.Arrays.asList("appId", "clientId", "os", "sdkVer"));
        fast.put("ghwToken", UserEndpoints.account(userId).token);
        // The accepted osign is the MD5 of appId, APP_KEY, sdkVer, clientId and ghwToken, joined
        // in that order.
        fast.put("osign", SdkServer.md5(fast.get("appId") + SdkServer.APP_KEY + fast.get("sdkVer") + fast.get("clientId") + fast.get("ghwToken")));
        assertEquals(200, post("/v6/fast_sign_in.do", fast));
        // The same fields without APP_KEY are refused.
        fast.put("osign", SdkServer.md5(fast.get("appId") + fast.get("sdkVer") + fast.get("clientId") + fast.get("ghwToken")));
        assertEquals(4001, post("/v6/fast_sign_in.do", fast));
    }

    @Test
    public void fiveWrongPasswordsLockEmailLogin() {
        UserEndpoints.bindEmail(UserEndpoints.newAccount(), "dee@example.com", SdkServer.md5("rightpw1"));
        AppDriver app = AppDriver.start();
        app.page("{\"cmd\":\"gameLogin\",\"data\":{}}");
        tap(app, showing(LoginDialog2.class), "wa_btn_more_entrance");
        LoginDialog dialog = showing(LoginDialog.class);
        tap(app, dialog, "wa_sdk_tab_login_email");
        type(dialog, "wa_edt_login_email", "dee@example.com");
        type(dialog, "wa_edt_password_email_login", "wrongpw1");
        int before = SdkServer.get().getRequests("/v8/sign_in.do").size();
        // Each tap waits past the tap guard, so all five reach the server, as the count below
        // confirms.
        for (int i = 0; i < 5; i++) {
            tap(app, dialog, "wa_btn_login_email");
        }
        assertEquals(before + 5, SdkServer.get().getRequests("/v8/sign_in.do").size());
        // the right password is no longer tried: the lock shows instead
        type(dialog, "wa_edt_password_email_login", "rightpw1");
        tap(app, dialog, "wa_btn_login_email");
        // The sixth try sends no request; a dialog saying the login is locked is shown instead.
        assertEquals(before + 5, SdkServer.get().getRequests("/v8/sign_in.do").size());
        AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(lock).getMessage()).contains("locked until"));
    }

    @Test
    public void theSessionIsRestoredAndItsTokenRefreshed() {
        autoGuestLogin();
        JsonObject page = loginAsGuest(AppDriver.start());
        // The singletons are dropped after the login, so the next start must rebuild the session
        // from what was persisted.
        freshLoginState();
        AppDriver app = AppDriver.start();
        WALoginResult restored = WASdkLogin.getInstance().getLoginSession().getLoginData();
        assertNotNull(restored);
        assertEquals(page.get("userid").getAsString(), restored.getUserId());
        assertEquals("GUEST", restored.getPlatform());

        // Answer.of runs refreshToken with a callback and returns its data. The new token differs
        // from the login token, matches the server's, and becomes the session's token.
        String token = Answer.<WALoginResult>of(app, a -> WASdkLogin.getInstance().refreshToken(a)).data.getToken();
        assertNotEquals(page.get("token").getAsString(), token);
        assertEquals(UserEndpoints.account(restored.getUserId()).token, token);
        assertEquals(token, WASdkLogin.getInstance().getLoginSession().getToken());
    }
}
