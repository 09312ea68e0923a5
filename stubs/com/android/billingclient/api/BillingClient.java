/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which can't
 * be had here (no Play Store on these machines). It plays the store on this device: it connects at
 * once, lists the products of its catalogue (play_catalogue.json beside this file), keeps the
 * purchases it made until they are consumed, and answers every purchase flow as if the user
 * cancelled it, unless a test's own call to setNextPurchaseResult says how the next one ends.
 * Results reach the listeners on the main thread, as the library's do. Nothing leaves the process.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the whole store inside this process. Products come from a JSON catalogue rather than the
 * Play Console, and purchases sit in a static map shared by every client. Those purchases vanish
 * when the process ends, unlike Play, which keeps them on its servers across reinstalls and
 * devices.
 */
public class BillingClient {

    /** The store's response codes. */
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final String CATALOGUE = "com/android/billingclient/api/play_catalogue.json";
    /** The key the store signs purchase data with; the developer's server checks with the same. */
    static final String SIGNING_KEY = "wormobile-play-signing-key";

    /** The store's purchases on this device that are not consumed yet, by purchase token. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final AtomicInteger ORDER_COUNTER = new AtomicInteger(1000);
    private static Integer nextPurchaseResult;
    private static Map<String, String> catalogue;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = 0; // 0 DISCONNECTED, 1 CONNECTING, 2 CONNECTED, 3 CLOSED

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests: how the next purchase flow ends (BillingResponseCode.OK buys the product);
     * without this call the user cancels it.
     */
    public static synchronized void setNextPurchaseResult(int responseCode) {
        nextPurchaseResult = responseCode;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = 1;
        mainHandler.post(() -> {
            if (connectionState == 3) {
                return; // ended before the store answered
            }
            connectionState = 2;
            // Setup always succeeds here and onBillingServiceDisconnected is never called, whereas
            // the library reports the Play service's real outcome and calls that method when the
            // connection drops.
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = 3;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Only the product-details feature is reported as supported; every other feature,
     * subscriptions included, gives FEATURE_NOT_SUPPORTED, while the library answers by what the
     * Play Store on the device offers.
     */
    public BillingResult isFeatureSupported(String feature) {
        // "fff" is FeatureType.PRODUCT_DETAILS, which this store has.
        return "fff".equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        BillingResult billingResult = result(BillingResponseCode.OK, "");
        if (connectionState != 2) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
        } else try {
            Map<String, String> products = catalogue();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                String json = products.get(product.getProductId());
                if (json != null && product.getProductType().equals(new JSONObject(json).optString("type"))) {
                    found.add(new ProductDetails(json));
                }
            }
        } catch (Exception e) {
            billingResult = result(6, "Catalogue unreadable: " + e);
        }
        BillingResult answer = billingResult;
        mainHandler.post(() -> responseListener.onProductDetailsResponse(answer, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (connectionState != 2) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
        }
        if (params.getProductDetailsParamsList().isEmpty() || params.getProductDetailsParamsList().get(0).getProductDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product details given");
        }
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        int outcome;
        synchronized (BillingClient.class) {
            // No purchase screen is shown and the activity is ignored: the outcome comes only from
            // setNextPurchaseResult, is used once, and only the first product in the list is
            // bought.
            outcome = nextPurchaseResult == null ? BillingResponseCode.USER_CANCELED : nextPurchaseResult;
            nextPurchaseResult = null;
        }
        mainHandler.post(() -> {
            if (owns(product.getProductId())) {
                listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
            } else if (outcome == BillingResponseCode.OK) {
                List<Purchase> bought = new ArrayList<>();
                bought.add(buy(product, params));
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
            } else {
                listener.onPurchasesUpdated(result(outcome, outcome == BillingResponseCode.USER_CANCELED ? "User canceled." : "Purchase failed."), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult answer = result(connectionState == 2 ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, "");
        // Only in-app purchases are kept, so a subscription query always gets an empty list here.
        if (connectionState == 2 && "inapp".equals(params.getProductType())) {
            synchronized (OWNED) {
                purchases.addAll(OWNED.values());
            }
        }
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(answer, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase consumed = null;
        if (connectionState == 2) {
            synchronized (OWNED) {
                consumed = OWNED.remove(params.getPurchaseToken());
            }
        }
        BillingResult answer = connectionState != 2 ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected")
                : consumed != null ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    private static boolean owns(String productId) {
        synchronized (OWNED) {
            for (Purchase purchase : OWNED.values()) {
                if (purchase.getProducts().contains(productId)) return true;
            }
        }
        return false;
    }

    private Purchase buy(ProductDetails product, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            int n = ORDER_COUNTER.incrementAndGet();
            json.put("orderId", "GPA.3371-" + n + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000));
            json.put("packageName", context.getPackageName());
            json.put("productId", product.getProductId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            if (params.getObfuscatedAccountId() != null) json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            if (params.getObfuscatedProfileId() != null) json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            String data = json.toString();
            Purchase purchase = new Purchase(data, sign(data));
            synchronized (OWNED) {
                OWNED.put(purchase.getPurchaseToken(), purchase);
            }
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signature of purchase data: Base64 of its HMAC-SHA256 under the store's signing key. */
    static String sign(String data) throws Exception {
        // Play signs purchase data with RSA, and the app checks it with a public key from the Play
        // Console; this HMAC uses one shared key, so a check written for it won't verify real Play
        // signatures.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The store's catalogue, product id to product JSON, read once from play_catalogue.json. */
    private static synchronized Map<String, String> catalogue() throws Exception {
        if (catalogue == null) {
            String text;
            File file = new File(System.getProperty("user.dir"), "stubs/" + CATALOGUE);
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream(CATALOGUE)) {
                    if (in == null) throw new IllegalStateException("No catalogue: " + file);
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            Map<String, String> products = new LinkedHashMap<>();
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                products.put(product.getString("productId"), product.toString());
            }
            catalogue = products;
        }
        return catalogue;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignored here, so build succeeds without it; the library's build throws
         * IllegalArgumentException unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
