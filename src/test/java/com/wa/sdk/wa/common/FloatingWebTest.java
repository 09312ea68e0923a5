package com.wa.sdk.wa.common;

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
import com.evlerel.wormobile.MainActivity;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.FloatingButton;
import com.wa.sdk.wa.FloatingWebManager;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.floating.WAFloatingWebActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;

/** The floating web page button: shown after login when the online parameters carry a page URL. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWebTest {

    private static final String PAGE = "http://127.0.0.1:18080/floating.html";

    @BeforeClass
    public static void startServer() throws Exception {
        SdkServer.start();
    }

    @AfterClass
    public static void stopServer() {
        SdkServer.stop();
    }

    @Before
    public void pageUrlInParameters() {
        CoreEndpoints.parameters.clear();
        CoreEndpoints.parameters.put("floatingPageUrl", PAGE);
    }

    @Test
    public void buttonAppearsAfterLogin_tapOpensPage_logoutHidesIt() {
        AppDriver app = AppDriver.start();
        assertNull(floatingButton());
        login(app);
        FloatingButton button = floatingButton();
        assertNotNull(button);

        button.performClick();
        app.settle();
        assertTrue(app.front() instanceof WAFloatingWebActivity);
        WebView webView = app.front().findViewById(R.id.wa_sdk_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        app.tap("wa_sdk_iv_close");
        assertTrue(app.front() instanceof MainActivity);

        WAUserProxy.logout();
        assertNull(floatingButton());
    }

    @Test
    public void installFirstButtonInFullOnce_autoOpenedPageClosesItselfOncePerDay() {
        CoreEndpoints.parameters.put("floatingPageControl", 1);
        CoreEndpoints.parameters.put("floatingPageAutoOpen", 1);
        AppDriver app = AppDriver.start();
        login(app);
        assertNotNull(floatingButton());
        assertTrue(FloatingWebManager.isFloatingShown);
        assertTrue(app.front() instanceof WAFloatingWebActivity);
        app.later(5000);
        assertTrue(app.front() instanceof MainActivity);

        FloatingWebManager.getInstance().hideAll();
        assertNull(floatingButton());
        FloatingWebManager.getInstance().show();
        app.settle();
        assertNotNull(floatingButton());
        assertFalse(FloatingWebManager.isFloatingShown);
        assertTrue(app.front() instanceof MainActivity);
    }

    private static void login(AppDriver app) {
        boolean[] done = new boolean[1];
        WAUserProxy.login(app.main(), "GUEST", new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
            }

            @Override
            public void onCancel() {
            }
        }, null);
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            app.settle();
        }
        assertTrue("login", done[0]);
        app.settle();
    }

    /** The floating button among the windows on screen, or null. */
    private static FloatingButton floatingButton() {
        ShadowLooper.shadowMainLooper().idle();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatingButton) return (FloatingButton) view;
        }
        return null;
    }
}
