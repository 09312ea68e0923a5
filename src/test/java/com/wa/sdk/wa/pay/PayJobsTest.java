package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.pay.PaySupport.lastOrder;
import static com.wa.sdk.wa.pay.PaySupport.logged;
import static com.wa.sdk.wa.pay.PaySupport.ownedProducts;
import static com.wa.sdk.wa.pay.PaySupport.pay;
import static com.wa.sdk.wa.pay.PaySupport.payResults;
import static com.wa.sdk.wa.user.LoginTestSupport.loginAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.google.gson.JsonObject;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.PayDialog;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LoginTestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import sdkserver.PayEndpoints;
import sdkserver.SdkServer;
import sdkserver.TrackEndpoints;

/** The payment jobs through MainActivity, against the SDK server and the Play Billing stand-ins. */
public class PayJobsTest extends AppTest {

    private AppDriver app;

    /** Lets the pay throttle and the order lock (main-looper timers) run out before the next test. */
    @After
    public void letLocksExpire() {
        // app is null when a test failed before it started the app.
        if (app != null) app.later(4000);
    }

    @Test
    public void startInitializesPayAndListsServerProducts() {
        app = AppDriver.start();
        // The product query succeeding means pay init has already completed.
        await(app, () -> logged("pay Query", "onSuccess"));
        assertTrue(logged("pay init", "onSuccess"));
        // Ids follow "product_<itemId>_<price>", the form MainActivity builds.
        for (String id : new String[]{"product_1_0.99", "product_2_4.99", "product_3_9.99", "product_4_19.99"}) {
            assertNotNull(id, PayManager.getInstance().getProduct(id));
        }
    }

    @Test
    public void unpaidStoreAnswerCancelsAndPaysNothing() {
        app = AppDriver.start();
        loginAsGuest(app);
        pay(app, "2", "4.99");
        await(app, () -> payResults().contains("pay onCancel"));
        PayEndpoints.Order order = lastOrder("product_2_4.99");
        // The server records status 3 for this cancelled order, and the store holds nothing.
        assertEquals(3, order.status);
        assertTrue(ownedProducts(app).isEmpty());
    }

    @Test
    public void paidPurchaseIsReportedConsumedAndTracked() {
        app = AppDriver.start();
        String userId = loginAsGuest(app).get("userid").getAsString();
        // Only the next purchase is paid.
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        pay(app, "1", "0.99");
        // The ghw_purchase event with itemName "1" is tracked only after the purchase went
        // through.
        await(app, () -> TrackEndpoints.events("ghw_purchase").stream().anyMatch(e -> e.toString().contains("\"itemName\":\"1\"")));
        PayEndpoints.Order order = lastOrder("product_1_0.99");
        // The order is at status 1 with the guest's user id; the store then empties once the
        // purchase is consumed.
        assertEquals(1, order.status);
        assertEquals(userId, order.userId);
        await(app, () -> ownedProducts(app).isEmpty());
        JsonObject event = TrackEndpoints.events("ghw_purchase").stream()
                .filter(e -> e.toString().contains("\"itemName\":\"1\"")).findFirst().get().getAsJsonObject("context");
        // The amount comes from "num":1 and the price from the "0.99" string.
        assertEquals(1, event.get("itemAmount").getAsInt());
        assertEquals(0.99, event.get("price").getAsDouble(), 1e-9);
    }

    @Test
    public void purchaseWhoseReportFailedIsReportedOnNextStart() {
        app = AppDriver.start();
        loginAsGuest(app);
        // Pay reports fail, so the paid purchase stays owned and the order stays at status 0.
        PaySupport.reportsDown();
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        pay(app, "2", "4.99");
        await(app, () -> PaySupport.reports() > 0 && ownedProducts(app).contains("com.evlerel.wormobile.gems330"));
        assertEquals(0, lastOrder("product_2_4.99").status);
        PaySupport.reportsUp();

        // A new start finds the unconsumed purchase, reports it so the order reaches status 1,
        // then consumes it.
        AppDriver next = AppDriver.start();
        await(next, () -> lastOrder("product_2_4.99").status == 1);
        await(next, () -> ownedProducts(next).isEmpty());
    }

    @Test
    public void severalChannelsShowTheChannelDialog_paymentCenterShowsItsLink() {
        app = AppDriver.start();
        loginAsGuest(app);
        pay(app, "3", "9.99");
        Dialog dialog = app.dialog();
        assertTrue(String.valueOf(dialog), dialog instanceof PayDialog);
        GridView grid = dialog.findViewById(R.id.wa_sdk_gv_pay_form);
        assertEquals(2, grid.getCount()); // GOOGLE and the payment center; PAYPAL needs WEBPAY
        // Position 1 in the grid is the payment center; the click uses the adapter's view for that
        // position.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        app.settle();
        // The payment center's dialog shows a URL on the local server under /pay/center/.
        await(app, () -> {
            Dialog front = ShadowDialog.getLatestDialog();
            TextView url = front == null ? null : front.findViewById(R.id.tv_payment_center_url);
            return url != null && url.getText().toString().startsWith("http://127.0.0.1:" + SdkServer.PORT + "/pay/center/");
        });
    }

    @Test
    public void payWhileLoggedOutGetsNotLoggedInError() {
        // A fresh login state means logout leaves no account behind.
        LoginTestSupport.freshLoginState();
        app = AppDriver.start();
        WAUserProxy.logout();
        app.settle();
        pay(app, "1", "0.99");
        List<String> results = payResults();
        assertTrue(results.toString(), results.contains("Not loginAccount!"));
        // No order with userId -1 was created, so the refusal happens before the server is asked.
        assertFalse(SdkServer.get().getRequests("/v9/pay/create_order.do").stream()
                .anyMatch(r -> "-1".equals(r.get("userId"))));
    }
}
