/*
 * Checks how event names are rewritten on two paths. One is TrackDispatcher's path to the local
 * server; the other is the own name maps of the AppsFlyer and Firebase trackers. The first test
 * builds the dispatcher by hand instead of launching the app, adds one entry to its private
 * mapping by reflection, records events, and waits for the rewritten names on the server. The
 * second test calls the trackers directly and reads the events that AppsFlyerLib and
 * FirebaseAnalytics logged.
 */
package com.wa.sdk.wa.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlerel.wormobile.AppTest;
import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.appsflyer.track.AppsFlyerTracker;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.FirebaseTrack;
import com.wa.sdk.track.model.WAEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sdkserver.TrackEndpoints;

/** Event-name rules: the ghw_self_ prefix and mapping for WINGA, the AppsFlyer and Firebase maps. */
public class TrackRulesTest extends AppTest {

    /**
     * Only a default name is set: no values and no channel names.
     */
    private static WAEvent event(String name) {
        return new WAEvent.Builder().setDefaultEventName(name).build();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wingaPrefixAndMapping() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No app is launched here, so the network manager and SDK properties are set up before the
        // dispatcher is replaced and initialised.
        WANetworkManager.getInstance().initialized(app);
        WASdkProperties.getInstance().initialize(app);
        newProcess(TrackDispatcher.class);
        TrackDispatcher dispatcher = TrackDispatcher.getInstance();
        dispatcher.init(app);
        // eventNameMapping is private. Reflection adds lv_80 to ghw_lv_max so the test can show
        // that a mapped name is sent as given.
        Field mapping = TrackDispatcher.class.getDeclaredField("eventNameMapping");
        mapping.setAccessible(true);
        ((Map<String, String>) mapping.get(dispatcher)).put("lv_80", "ghw_lv_max");

        // Each name covers a case. lv_5 gains the prefix. The ghw_ names are sent unchanged.
        // ghw_self_bonus is not prefixed twice. The iap name is sent with its trailing space.
        // lv_80 is replaced by its mapping.
        for (String name : List.of("lv_5", "ghw_level_achieved", "ghw_session", "ghw_self_bonus",
                "iap_self_hand_transaction_event ", "lv_80")) {
            dispatcher.recordEvent(app, event(name));
        }
        // The WINGA channel name "quest" takes the place of the default "x" and still gains the
        // prefix.
        dispatcher.recordEvent(app, new WAEvent.Builder().setDefaultEventName("x").setChannelEventName("WINGA", "quest").build());

        for (String sent : List.of("ghw_self_lv_5", "ghw_level_achieved", "ghw_session", "ghw_self_bonus",
                "iap_self_hand_transaction_event ", "ghw_lv_max", "ghw_self_quest")) {
            // Each expected name is waited for on its own, because the sends may arrive in any
            // order.
            waitOnMain(() -> !TrackEndpoints.events(sent).isEmpty());
        }
        // These checks show that names starting with ghw_ are not prefixed again, and that a
        // mapped name is used instead of the prefixed original.
        assertTrue(TrackEndpoints.events("ghw_self_ghw_level_achieved").isEmpty());
        assertTrue(TrackEndpoints.events("ghw_self_lv_80").isEmpty());
    }

    @Test
    public void appsFlyerAndFirebaseMaps() {
        Application app = RuntimeEnvironment.getApplication();
        WASdkProperties.getInstance().initialize(app);
        AppsFlyerTracker.getInstance().init(app);
        FirebaseTrack.getInstance().initialize(app);
        // A payment with value 4.99, a currency type and an item id, so the test can see how each
        // is renamed.
        WAEvent payment = new WAEvent.Builder().setDefaultEventName("ghw_payment").setDefaultValue(4.99f)
                .addDefaultEventValue("currencyType", "USD").addDefaultEventValue("iapId", "gem_1").build();
        AppsFlyerTracker.getInstance().logEvent2(app, payment);
        WAEvent named = new WAEvent.Builder().setDefaultEventName("ghw_login").setChannelEventName("APPSFLYER", "ghw_login").build();
        AppsFlyerTracker.getInstance().logEvent2(app, named);
        FirebaseTrack.getInstance().track(app, new WAEvent.Builder().setDefaultEventName("ghw_purchase")
                .addDefaultEventValue("itemName", "gem").addDefaultEventValue("itemAmount", 3).build());

        List<AppsFlyerLib.LoggedEvent> af = AppsFlyerLib.getLoggedEvents();
        // size() - 2 because the login event was logged after the payment. This relies on each
        // logEvent2 call logging exactly one event.
        AppsFlyerLib.LoggedEvent purchase = af.get(af.size() - 2);
        // ghw_payment maps to af_purchase, the value to af_revenue, currencyType to af_currency
        // and iapId to af_content_id.
        assertEquals("af_purchase", purchase.name);
        assertEquals(4.99f, (Float) purchase.values.get("af_revenue"), 0.001);
        assertEquals("USD", purchase.values.get("af_currency"));
        assertEquals("gem_1", purchase.values.get("af_content_id"));
        assertEquals("ghw_login", af.get(af.size() - 1).name); // an explicit channel name is not mapped

        List<FirebaseAnalytics.LoggedEvent> fb = FirebaseAnalytics.getLoggedEvents();
        FirebaseAnalytics.LoggedEvent spend = fb.get(fb.size() - 1);
        // ghw_purchase maps to spend_virtual_currency, itemName to item_name, and the integer
        // itemAmount to the string "3".
        assertEquals("spend_virtual_currency", spend.name);
        assertEquals("gem", spend.params.getString("item_name"));
        assertEquals("3", spend.params.getString("quantity"));
    }
}
