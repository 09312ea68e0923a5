/*
 * Checks the floating button that opens a web page: it appears after a guest login when the online
 * parameters carry a page URL, opens that page in WAFloatingWebActivity, and goes away on logout.
 * A second test turns on the control and auto-open flags and checks that the page opens once by
 * itself, closes after a delay, and does not open again when the button is shown again.
 * floatingButton finds the button among the window views after idling the main looper.
 */
package com.wa.sdk.wa.common;

import static com.wa.sdk.wa.user.LoginTestSupport.proxyLoginAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.evlerel.wormobile.MainActivity;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.FloatingButton;
import com.wa.sdk.wa.FloatingWebManager;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.CoreEndpoints;

/** The floating web page button: shown after login when the online parameters carry a page URL. */
public class FloatingWebTest extends AppTest {

    private static final String PAGE = "http://127.0.0.1:18080/floating.html";

    @Before
    public void pageUrlInParameters() {
        // Clearing first leaves only the page URL, and each test adds any control flags it needs.
        CoreEndpoints.parameters.clear();
        CoreEndpoints.parameters.put("floatingPageUrl", PAGE);
    }

    @Test
    public void buttonAppearsAfterLogin_tapOpensPage_logoutHidesIt() {
        AppDriver app = AppDriver.start();
        assertNull(floatingButton());
        proxyLoginAsGuest(app);
        app.settle();
        FloatingButton button = floatingButton();
        assertNotNull(button);

        button.performClick();
        app.settle();
        assertTrue(app.front() instanceof WAFloatingWebActivity);
        WebView webView = app.front().findViewById(R.id.wa_sdk_webview);
        // The WebView shadow records the last URL loaded, which must be the configured page.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        app.tap("wa_sdk_iv_close");
        assertTrue(app.front() instanceof MainActivity);

        WAUserProxy.logout();
        // floatingButton idles the looper first, so the removal caused by logout has taken effect.
        assertNull(floatingButton());
    }

    @Test
    public void installFirstButtonInFullOnce_autoOpenedPageClosesItselfOncePerDay() {
        CoreEndpoints.parameters.put("floatingPageControl", 1);
        CoreEndpoints.parameters.put("floatingPageAutoOpen", 1);
        AppDriver app = AppDriver.start();
        proxyLoginAsGuest(app);
        app.settle();
        assertNotNull(floatingButton());
        assertTrue(FloatingWebManager.isFloatingShown);
        assertTrue(app.front() instanceof WAFloatingWebActivity);
        // After 5000 ms the page that opened by itself has closed again.
        app.later(5000);
        assertTrue(app.front() instanceof MainActivity);

        FloatingWebManager.getInstance().hideAll();
        assertNull(floatingButton());
        FloatingWebManager.getInstance().show();
        app.settle();
        assertNotNull(floatingButton());
        // Showing again after hideAll brings back the button but not the page; isFloatingShown
        // stays false.
        assertFalse(FloatingWebManager.isFloatingShown);
        assertTrue(app.front() instanceof MainActivity);
    }

    /** The floating button among the windows on screen, or null. */
    private static FloatingButton floatingButton() {
        // Idling first applies pending window additions and removals before the window views are
        // scanned.
        ShadowLooper.shadowMainLooper().idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatingButton) return (FloatingButton) view;
        }
        return null;
    }
}
