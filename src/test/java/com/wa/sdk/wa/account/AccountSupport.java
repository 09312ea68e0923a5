/*
 * Shared helpers for the account tests. startAsGuest resets login state, starts a new process for
 * AccountManager and logs in a new guest through the page, then drains messages and toasts so each
 * test sees only its own. row, shownId and tapRow find a platform's row in the manager's list by
 * forcing a layout. recordAccountCallback wraps the manager's callback to record what it reports.
 */
package com.wa.sdk.wa.account;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.AccountManager;
import com.wa.sdk.wa.user.LoginTestSupport;
import com.wa.sdk.wa.user.model.WASdkLoginType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sdkserver.UserEndpoints;

/** What the account tests share: a guest login, the manager's rows, its callback. */
final class AccountSupport {

    private AccountSupport() {
    }

    /** Starts the app as a new process would and logs in as a guest through the page's gameLogin. */
    static AppDriver startAsGuest() {
        LoginTestSupport.freshLoginState();
        // AccountManager keeps the session of the process it started in, as WASdkLogin does
        AppTest.newProcess(AccountManager.class);
        // Set before AppDriver.start so that the app's own login path picks guest.
        LoginTestSupport.autoGuestLogin();
        AppDriver app = AppDriver.start();
        // a new device: the server's guest account of this client id is not reused
        String clientId = WASdkProperties.getInstance().getClientId();
        // Unbinding the guest platform from an earlier account makes the server create a new
        // account for this client id, so every test gets a new guest user id.
        UserEndpoints.Account previous = UserEndpoints.accountForPlatform("GUEST", clientId);
        if (previous != null) UserEndpoints.unbindPlatform(previous, "GUEST");
        LoginTestSupport.loginAsGuest(app);
        // the page is up: MainActivity closes its loading dialog
        app.page("{\"cmd\":\"onInited\",\"data\":{}}");
        // Drains what startup sent, so later newPageMessages and newToasts calls return only what
        // the test itself caused.
        app.newPageMessages();
        app.newToasts();
        return app;
    }

    /** The user id the SDK has logged in. */
    static String userId() {
        return WASdkProperties.getInstance().getUserId();
    }

    /** The account manager's row for a platform: [label, account id, button]. */
    static View[] row(AppDriver app, String platform) {
        ListView list = app.front().findViewById(R.id.wa_sdk_lv_account_list);
        // A ListView creates child views only after measure and layout, so a 1000 by 2000 pixel
        // size is forced before any row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (platform.equals(((WASdkLoginType) list.getAdapter().getItem(i)).getPlatform())) {
                // Children are indexed among the visible rows only, so the adapter position is
                // shifted by the first visible position.
                View item = list.getChildAt(i - list.getFirstVisiblePosition());
                return new View[]{item.findViewById(R.id.wa_sdk_tv_item_bind_account_label),
                        item.findViewById(R.id.wa_sdk_tv_item_bind_account_id),
                        item.findViewById(R.id.wa_sdk_btn_facebook_bind)};
            }
        }
        // Returns null when the adapter has no item for the platform, which openManager's wait
        // relies on while the list loads.
        return null;
    }

    static String shownId(AppDriver app, String platform) {
        // Has no null check: callers must know that the row exists.
        return ((TextView) row(app, platform)[1]).getText().toString();
    }

    static void tapRow(AppDriver app, String platform) {
        Button button = (Button) row(app, platform)[2];
        // Fails with the platform's name if the button is disabled, rather than clicking a
        // disabled button.
        assertTrue(platform + " button disabled", button.isEnabled());
        button.performClick();
        // Settles so a dialog or request started by the click is in place when the caller checks.
        app.settle();
    }

    /** Records what the open account manager reports to its caller (MainActivity's callback too). */
    static List<String> recordAccountCallback() throws Exception {
        // Reflection reaches the private accountCallback field on the singleton; the manager must
        // already be open so that original is set.
        Field field = AccountManager.class.getDeclaredField("accountCallback");
        field.setAccessible(true);
        WAAccountCallback original = (WAAccountCallback) field.get(AccountManager.getInstance());
        List<String> events = new ArrayList<>();
        field.set(AccountManager.getInstance(), new WAAccountCallback() {
            @Override
            public void onBoundAccountChanged(boolean isBound, WABindResult result) {
                events.add("bound " + isBound + " " + result.getPlatform() + " " + result.getCode());
                // Each event is also forwarded to the original callback, so MainActivity still
                // reacts to it.
                original.onBoundAccountChanged(isBound, result);
            }

            @Override
            public void onLoginAccountChanged(WALoginResult result) {
                events.add("login " + result.getUserId());
                original.onLoginAccountChanged(result);
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
                // Real-name changes are passed on but not recorded.
                original.onRealNameAuthChanged(result);
            }
        });
        // The list fills as callbacks arrive, so callers read it after the actions they await.
        return events;
    }
}
