/*
 * Checks the core SDK's start-up rules against a local SdkServer started before and stopped after
 * each test: online-parameter retries, the server's sign check, the cached install-report retry
 * and consent passed to Firebase. Replacing a route makes an endpoint answer code 5000, and the
 * main looper's fake clock is moved with idleFor so retry timers are checked at exact times, while
 * waitOnMain and settleOnMain from AppTest wait for requests sent in the background. initSdk gives
 * the network manager and the properties singleton the application context and has to run before
 * any test calls other singletons directly.
 */
package com.wa.sdk.wa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evlerel.wormobile.AppTest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.didomi.sdk.Didomi;

import sdkserver.CoreEndpoints;
import sdkserver.SdkServer;

/** The start-up rules: retry count and spacing, the server's sign check, the cached campaign retry, consent. */
public class CoreRulesTest extends AppTest {

    private static final String CLIENT_DO = "/v3/config/client.do";
    private static final String FIRST_LAUNCH = "/v2/event/install/first_launch.do";

    @Before
    public void start() throws Exception {
        SdkServer.start();
    }

    @After
    public void stop() {
        SdkServer.stop();
    }

    @Test
    public void failedParametersAreRetriedFiveTimesOneSecondApart() throws Exception {
        // Every client.do call answers code 5000, so initialization fails and keeps retrying.
        SdkServer.get().route(CLIENT_DO, request -> SdkServer.reply(5000, "busy"));
        AtomicInteger errorCode = new AtomicInteger();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WACoreProxy.initialize(activity, new WACallback<Void>() {
            public void onSuccess(int code, String message, Void data) { }
            public void onCancel() { }
            public void onError(int code, String message, Void data, Throwable throwable) {
                errorCode.set(code);
            }
        });
        // Attempt 1 is the first request and 2 to 6 are retries; each pass waits for the
        // attempt-th request, checks that nothing more goes out by 999 ms, then adds 1 ms to reach
        // the one-second mark, e.g. attempt 3: three requests, still three at +999 ms, the fourth
        // at +1000 ms.
        for (int attempt = 1; attempt <= 6; attempt++) {
            int expected = attempt;
            waitOnMain(() -> requests(CLIENT_DO) == expected);
            settleOnMain();
            // After the sixth request there is no retry timer left to probe.
            if (attempt == 6) break;
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(999));
            settleOnMain();
            assertEquals(attempt, requests(CLIENT_DO));
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1));
        }
        // Five more seconds bring no seventh request, and onError carries the server's code 5000.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5));
        settleOnMain();
        assertEquals(6, requests(CLIENT_DO));
        assertEquals(5000, errorCode.get());
    }

    @Test
    public void serverChecksTheSdkSignOrder() throws Exception {
        initSdk();
        WASdkOnlineParameter.getInstance().initialize(context());
        // A request signed by the SDK itself is accepted with 200; its fields are reused below.
        assertEquals(200, WASdkOnlineParameter.getInstance().requestRemoteParameter().getCode());

        // the same form, signed with clientId and os swapped
        SdkServer.Request sent = SdkServer.get().getRequests(CLIENT_DO).get(0);
        // Copies the accepted fields and replaces only osign.
        Map<String, Object> form = new TreeMap<>(sent.fields);
        form.put("osign", SdkServer.md5(sent.get("appId") + SdkServer.APP_KEY + sent.get("os") + sent.get("clientId")
                + sent.get("sdkVer") + "androidandroid" + sent.get("cpsChannel")));
        // Posting through HttpRequest directly sends the form as built, so the server sees exactly
        // this sign and answers 4001.
        String answer = HttpRequest.httpPostRequest("test", "http://127.0.0.1:" + SdkServer.PORT + CLIENT_DO, form).getResponseData();
        assertEquals(4001, new JSONObject(answer).getInt("code"));
    }

    @Test
    public void failedInstallReportIsCachedAndRetriedTenMinutesLater() throws Exception {
        initSdk();
        // The route is set before the campaign starts, so every first-launch report fails.
        SdkServer.get().route(FIRST_LAUNCH, request -> SdkServer.reply(5000, "busy"));
        CampaignHelper.getInstance().start(context());
        // four quick tries, then the report waits in the cache
        waitOnMain(() -> requests(FIRST_LAUNCH) == 4);
        settleOnMain();
        assertEquals(4, requests(FIRST_LAUNCH));
        // The failed report is kept under "deeplink_type_0" in "sp_campaign_cache"; its sendSeq
        // equals the first request's, so the later retry resends the same report rather than a new
        // one.
        String cached = WASharedPrefHelper.newInstance(context(), "sp_campaign_cache").getString("deeplink_type_0", "");
        String sendSeq = SdkServer.get().getRequests(FIRST_LAUNCH).get(0).get("sendSeq");
        assertEquals(sendSeq, new JSONObject(cached).get("sendSeq").toString());

        // After the restart the failing route and the recorded requests are gone, so the count
        // below starts from zero and the retry succeeds.
        SdkServer.stop();
        SdkServer.start();
        // Ten minutes on the fake clock fire the cached retry.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(10));
        waitOnMain(() -> requests(FIRST_LAUNCH) == 1);
        List<SdkServer.Request> retried = SdkServer.get().getRequests(FIRST_LAUNCH);
        assertEquals(sendSeq, retried.get(0).get("sendSeq"));
        // The server now holds the install for that clientId with deeplink type 0.
        assertNotNull(CoreEndpoints.install(retried.get(0).get("clientId"), 0));

        // sent: nothing is left to retry
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMinutes(20));
        settleOnMain();
        assertEquals(1, requests(FIRST_LAUNCH));
        // The server logged the first launch it accepted.
        assertTrue(SdkServer.get().lastLog("first launch of client") != null);
    }

    @Test
    public void consentChoiceReachesFirebaseThroughDidomi() throws Exception {
        initSdk();
        // The consent notice ID goes into the app's meta-data before the CMP initializes and reads
        // it.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .applicationInfo.metaData.putString("com.wa.sdk.CONSENT_NOTICE_ID", "notice-1");
        ((WAICmp) WAComponentFactory.createComponent("WINGA", "CMP")).initialize(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Idling lets the Didomi set-up that initialize started finish.
        ShadowLooper.idleMainLooper();
        assertTrue(Didomi.getInstance().shouldUserStatusBeCollected());
        // ads vendor on, analytics vendor off: Firebase gets ads granted, analytics denied
        Didomi.getInstance().setUserChoice(Map.of("google", true, "googleana-4TXnJigR", false));
        ShadowLooper.idleMainLooper();
        // The consent is read back from FirebaseAnalytics per consent type.
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, FirebaseAnalytics.getConsent().get(FirebaseAnalytics.ConsentType.AD_STORAGE));
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, FirebaseAnalytics.getConsent().get(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void initSdk() {
        // Both singletons must hold the context before parameters or campaign code use them.
        WANetworkManager.getInstance().initialized(context());
        WASdkProperties.getInstance().initialize(context());
    }

    private static int requests(String path) {
        return SdkServer.get().getRequests(path).size();
    }
}
