/*
 * Helpers that let tests act as the page and as a user. They send gameLogin through AppDriver,
 * scan the page's messages for answers, read verification codes from the server log, and find and
 * click views in the SDK's dialogs by resource id name. Every tap first moves app time on by 1100
 * ms and then settles, so the SDK's tap guard accepts it and its work is done before the next
 * assertion. The class has only static members and a private constructor.
 */
package com.wa.sdk.wa.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.LoginDialog2;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;

/**
 * Login helpers for the tests of every area: a guest login through the page's gameLogin, the
 * page's answers, codes from the server log, and taps in the SDK's dialogs.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /**
     * Drops the login singletons (WASdkLogin, WAUserService), as a new process would: call before
     * AppDriver.start() in a test that must not see an earlier test's login session.
     */
    public static void freshLoginState() {
        AppTest.newProcess(WASdkLogin.class, com.wa.sdk.wa.WAUserService.class);
    }

    /** The online parameter that makes a new user a guest without the dialog (set before the app starts). */
    public static void autoGuestLogin() {
        CoreEndpoints.parameters.put("autoGuestLogin", 0);
    }

    /**
     * The page sends gameLogin and the user ends up a guest: automatically when autoGuestLogin is
     * 0 or the last login was a guest, else by tapping the guest way in the login dialog. Returns
     * the page's gameLogin data (retcode "0", userid, token).
     */
    public static JsonObject loginAsGuest(AppDriver app) {
        app.newPageMessages();
        app.page("{\"cmd\":\"gameLogin\",\"data\":{}}");
        // An automatic login may already have answered, or no dialog may be shown. Only when
        // neither holds is the guest tile tapped.
        if (lastPageData(app, "gameLogin") == null && showing(LoginDialog2.class) != null) {
            tapLoginWay(app, "GUEST");
        }
        // The wait also covers an automatic login that answers after the settle.
        AppTest.await(app, () -> lastPageData(app, "gameLogin") != null);
        JsonObject data = lastPageData(app, "gameLogin");
        // The failure message includes the whole answer, so the retcode and the other fields show.
        assertTrue("guest login failed: " + data, "0".equals(data.get("retcode").getAsString()));
        return data;
    }

    /** Logs in as a guest through WAUserProxy (not the page); returns the user id. */
    public static String proxyLoginAsGuest(AppDriver app) {
        // The login goes through the main activity and returns the user id from the callback's
        // data.
        return AppTest.Answer.<WALoginResult>of(app, a -> WAUserProxy.login(app.main(), "GUEST", a, null)).data.getUserId();
    }

    /** The data of the last message with this cmd the page received, or null. */
    public static JsonObject lastPageData(AppDriver app, String cmd) {
        List<String> messages = app.pageMessages();
        // The scan runs from the newest message back, so the first match is the last answer.
        for (int i = messages.size() - 1; i >= 0; i--) {
            String message = messages.get(i);
            // Text before the first '{' is skipped. A message without '{' holds no JSON and is
            // passed over.
            int start = message.indexOf('{');
            if (start < 0) continue;
            JsonObject json = JsonParser.parseString(message.substring(start)).getAsJsonObject();
            if (json.has("cmd") && cmd.equals(json.get("cmd").getAsString())) {
                // A matching cmd without object data gives an empty object, so null always means
                // no answer at all.
                return json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : new JsonObject();
            }
        }
        return null;
    }

    /** The code the server "sent" to an email or mobile number, read from its log. */
    public static String codeFor(String target) {
        String line = SdkServer.get().lastLog("validate code for " + target + ":");
        // The code is the six digits at the end of the log line. A missing line becomes "", the
        // match fails, and the assertion names the target.
        Matcher m = Pattern.compile("(\\d{6})$").matcher(line == null ? "" : line);
        assertTrue("no code for " + target + " in the server log", m.find());
        return m.group(1);
    }

    /** The last shown dialog of this type that is still showing, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, skipping dialogs that were shown but already dismissed.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (type.isInstance(dialog) && dialog.isShowing()) return (T) dialog;
        }
        return null;
    }

    public static View view(Dialog dialog, String idName) {
        // getIdentifier returns 0 for an unknown name, and the view is then null, so the assertion
        // reports the id name and the dialog class.
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", dialog.getContext().getPackageName());
        View view = id == 0 ? null : dialog.findViewById(id);
        assertNotNull("no view " + idName + " in " + dialog.getClass().getSimpleName(), view);
        return view;
    }

    /** Taps a view of the dialog a moment after the last tap (the SDK drops taps within 1 s). */
    public static void tap(AppDriver app, Dialog dialog, String idName) {
        // 1100 ms is just over the one-second guard, measured from the previous tap.
        app.later(1100);
        view(dialog, idName).performClick();
        app.settle();
    }

    /**
     * Sets the text directly, with no tap, delay or settle.
     */
    public static void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    /** Taps the tile of a login way in the front login dialog. */
    public static void tapLoginWay(AppDriver app, String platform) {
        LoginDialog2 dialog = showing(LoginDialog2.class);
        assertNotNull("no login dialog", dialog);
        // Measuring and laying out the list, 1000 wide and up to 2000 high, makes it create view
        // holders. Without this, findViewHolderForAdapterPosition would have none to return.
        RecyclerView list = dialog.findViewById(R.id.wa_recv_third_login);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The tile's platform comes from the adapter's private list, not from the view,
            // through loginWayAt.
            if (platform.equals(loginWayAt(list, i).getPlatform())) {
                app.later(1100);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                app.settle();
                return;
            }
        }
        // Reached only when no tile's platform matches.
        throw new AssertionError("no login way " + platform + " in the dialog");
    }

    private static WASdkLoginType loginWayAt(RecyclerView list, int position) {
        try {
            // loginTypes is a private field of the adapter class, read by reflection. A reflection
            // failure becomes an AssertionError, so the test fails.
            Field field = list.getAdapter().getClass().getDeclaredField("loginTypes");
            field.setAccessible(true);
            return (WASdkLoginType) ((List<?>) field.get(list.getAdapter())).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
