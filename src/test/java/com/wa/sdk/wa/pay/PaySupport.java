package com.wa.sdk.wa.pay;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import sdkserver.PayEndpoints;
import sdkserver.SdkServer;

/** What the pay tests share: the page's pay command, the caller's results, the store's purchases. */
final class PaySupport {

    static final String PAY_RESULT = "/v8/pay/pay_result.do";

    private PaySupport() {
    }

    /** The page asks to buy item itemId at price (MainActivity builds "product_<itemId>_<price>"). */
    static void pay(AppDriver app, String itemId, String price) {
        // The JSON is built by joining strings with no escaping, so itemId and price must be plain
        // values such as "1" and "0.99".
        app.page("{\"cmd\":\"pay\",\"data\":{\"itemId\":\"" + itemId + "\",\"price\":\"" + price + "\",\"num\":1,\"ext\":{\"role\":\"r1\"}}}");
    }

    /** MainActivity's pay callback lines ("payRet": errors and cancel). */
    static List<String> payResults() {
        return AppTest.logs("payRet");
    }

    static boolean logged(String tag, String text) {
        return AppTest.logs(tag).stream().anyMatch(line -> line.contains(text));
    }

    /** The store's unconsumed purchases on this device, asked through the Billing API. */
    static List<String> ownedProducts(AppDriver app) {
        List<String> owned = new ArrayList<>();
        // A one-element array lets the query callback set the flag from inside the lambda.
        boolean[] done = new boolean[1];
        // A separate client on the main activity, with a no-op purchase listener, used only for
        // the query.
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
        // await pumps the app until the query callback has run; the connection is ended
        // afterwards.
        AppTest.await(app, () -> done[0]);
        client.endConnection();
        return owned;
    }

    /** The server's last order for this product, or null. */
    static PayEndpoints.Order lastOrder(String productId) {
        PayEndpoints.Order last = null;
        // Orders are walked in the server's order, so the last match wins; null when none matches.
        for (PayEndpoints.Order order : PayEndpoints.orders()) {
            if (order.productId.equals(productId)) last = order;
        }
        return last;
    }

    /** Makes the server fail every pay report, as if it were down for them. */
    static void reportsDown() {
        // Every pay report now fails, yet the server still records the request, so reports()
        // counts it.
        SdkServer.get().route(PAY_RESULT, request -> {
            throw new IllegalStateException("server down");
        });
    }

    static void reportsUp() {
        // Restores the server's real pay-result handler.
        SdkServer.get().route(PAY_RESULT, PayEndpoints::payResult);
    }

    static int reports() {
        return SdkServer.get().getRequests(PAY_RESULT).size();
    }

    /** Lets seconds pass on the app's clock at once (timers due in that time run), then settles. */
    static void advance(AppDriver app, long seconds) {
        // idleFor runs every timer due within the span on the fake clock at once.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
        app.settle();
    }
}
