/*
 * Checks payment timing rules on the main looper's fake clock, moved with PaySupport.advance: a
 * failed pay report is retried 1 minute and then 5 minutes later, a second purchase within 3 s is
 * refused, and a product the store still holds is refused while the held purchase is reported
 * again. The After hook restores the real report route and waits 4 s so locks and throttles do not
 * carry into the next test.
 */
package com.wa.sdk.wa.pay;

import static com.wa.sdk.wa.pay.PaySupport.lastOrder;
import static com.wa.sdk.wa.pay.PaySupport.ownedProducts;
import static com.wa.sdk.wa.pay.PaySupport.pay;
import static com.wa.sdk.wa.pay.PaySupport.payResults;
import static com.wa.sdk.wa.pay.PaySupport.reports;
import static com.wa.sdk.wa.user.LoginTestSupport.loginAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;

import org.junit.After;
import org.junit.Test;

/** Payment rules: report retry schedule, order lock, owned-product check. */
public class PayRulesTest extends AppTest {

    private AppDriver app;

    @After
    public void letLocksExpire() {
        PaySupport.reportsUp();
        if (app != null) app.later(4000);
    }

    /** A failed report is sent again after 1 minute, then 5 minutes later; success consumes the purchase. */
    @Test
    public void failedReportIsRetriedOnSchedule() {
        app = AppDriver.start();
        loginAsGuest(app);
        PaySupport.advance(app, 6); // the unconsumed-purchase check 5 s after login
        PaySupport.reportsDown();
        int before = reports();
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        pay(app, "1", "0.99");
        // The first report fails at once, giving before + 1.
        await(app, () -> reports() == before + 1);
        // No retry at 59 s; two more seconds pass the 60 s mark and the second report goes out.
        PaySupport.advance(app, 59);
        assertEquals(before + 1, reports());
        PaySupport.advance(app, 2);
        await(app, () -> reports() == before + 2);
        // 290 s later there is still no third report; after 11 more seconds the 300 s mark has
        // passed, the third report succeeds and the purchase is consumed.
        PaySupport.advance(app, 290);
        assertEquals(before + 2, reports());
        PaySupport.reportsUp();
        PaySupport.advance(app, 11);
        await(app, () -> lastOrder("product_1_0.99").status == 1 && ownedProducts(app).isEmpty());
        assertEquals(before + 3, reports());
    }

    /** A second purchase within the order delay (3 s) is refused with -509; after it, it goes on. */
    @Test
    public void orderLockRefusesAPurchaseWithinTheDelay() {
        app = AppDriver.start();
        loginAsGuest(app);
        pay(app, "2", "4.99");
        await(app, () -> payResults().contains("pay onCancel"));
        // 1.5 s after the first order, inside the 3 s delay, the pay is refused as too frequent.
        app.later(1_500);
        pay(app, "2", "4.99");
        assertTrue(payResults().toString(), payResults().contains("Operation too frequent"));
        // Another 2 s puts 3.5 s behind the first order, so the next pay reaches the store and
        // cancels again.
        app.later(2_000);
        // Counting cancels first lets a new cancel be told apart from the earlier one.
        int cancels = (int) payResults().stream().filter("pay onCancel"::equals).count();
        pay(app, "2", "4.99");
        await(app, () -> payResults().stream().filter("pay onCancel"::equals).count() > cancels);
    }

    /** Buying a product the store still holds unconsumed gives -505, and the held purchase is reported again. */
    @Test
    public void ownedUnconsumedProductIsRefusedAndReportedAgain() {
        app = AppDriver.start();
        loginAsGuest(app);
        PaySupport.reportsDown();
        int before = reports();
        BillingClient.setNextPurchaseResult(BillingClient.BillingResponseCode.OK);
        pay(app, "1", "0.99");
        // The store holds the purchase unconsumed and its first report has failed.
        await(app, () -> ownedProducts(app).contains("com.evlerel.wormobile.gems60") && reports() > before);
        PaySupport.reportsUp();
        // Waiting 4 s clears the order lock so the refusal below comes from the ownership check.
        app.later(4_000);
        // Buying the same product again is refused, and the held purchase is reported again and
        // consumed.
        pay(app, "1", "0.99");
        await(app, () -> payResults().contains("You have owned this sku and unconsumed, please try again later"));
        await(app, () -> lastOrder("product_1_0.99").status == 1 && ownedProducts(app).isEmpty());
    }
}
