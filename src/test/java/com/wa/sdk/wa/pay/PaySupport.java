package com.wa.sdk.wa.pay;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evlerel.wormobile.AppDriver;
import com.wa.sdk.wa.user.LoginTestSupport;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.PayEndpoints;
import sdkserver.SdkServer;

/** What the pay tests share: the page's pay command, the caller's results, the store's purchases. */
final class PaySupport {

    static final String PAY_RESULT = "/v8/pay/pay_result.do";

    private PaySupport() {
    }

    /** Logs in as a guest through the page's gameLogin (the login area's test support); returns the user id. */
    static String login(AppDriver app) {
        return LoginTestSupport.loginAsGuest(app).get("userid").getAsString();
    }

    /** The page asks to buy item itemId at price (MainActivity builds "product_<itemId>_<price>"). */
    static void pay(AppDriver app, String itemId, String price) {
        app.page("{\"cmd\":\"pay\",\"data\":{\"itemId\":\"" + itemId + "\",\"price\":\"" + price + "\",\"num\":1,\"ext\":{\"role\":\"r1\"}}}");
    }

    /** MainActivity's pay callback lines ("payRet": errors and cancel). */
    static List<String> payResults() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("payRet")) lines.add(item.msg);
        return lines;
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** The store's unconsumed purchases on this device, asked through the Billing API. */
    static List<String> ownedProducts(AppDriver app) {
        List<String> owned = new ArrayList<>();
        boolean[] done = new boolean[1];
        BillingClient client = BillingClient.newBuilder(app.main()).setListener((r, p) -> { }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (result, purchases) -> {
                    for (Purchase purchase : purchases) owned.addAll(purchase.getProducts());
                    done[0] = true;
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        await(app, () -> done[0]);
        client.endConnection();
        return owned;
    }

    /** The server's last order for this product, or null. */
    static PayEndpoints.Order lastOrder(String productId) {
        PayEndpoints.Order last = null;
        for (PayEndpoints.Order order : PayEndpoints.orders()) {
            if (order.productId.equals(productId)) last = order;
        }
        return last;
    }

    /** Makes the server fail every pay report, as if it were down for them. */
    static void reportsDown() {
        SdkServer.get().route(PAY_RESULT, request -> {
            throw new IllegalStateException("server down");
        });
    }

    static void reportsUp() {
        SdkServer.get().route(PAY_RESULT, PayEndpoints::payResult);
    }

    static int reports() {
        return SdkServer.get().getRequests(PAY_RESULT).size();
    }

    /** Lets seconds pass on the app's clock at once (timers due in that time run), then settles. */
    static void advance(AppDriver app, long seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        app.settle();
    }

    static void await(AppDriver app, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            app.settle();
        }
    }
}
