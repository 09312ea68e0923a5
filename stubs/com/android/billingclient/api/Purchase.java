/*
 * Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing): a purchase read
 * from the store's purchase JSON and its signature.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getQuantity, getPurchaseTime, getPackageName, isAcknowledged or isAutoRenewing, which
 * Play Billing's Purchase offers.
 */
public class Purchase {

    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String accountId = parsedJson.optString("obfuscatedAccountId", null);
        String profileId = parsedJson.optString("obfuscatedProfileId", null);
        if (accountId == null && profileId == null) {
            return null;
        }
        return new AccountIdentifiers(accountId, profileId);
    }

    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = parsedJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (parsedJson.has("productId")) {
            products.add(parsedJson.optString("productId"));
        }
        return products;
    }

    /** PurchaseState: 1 PURCHASED, 2 PENDING (store state 4). */
    public int getPurchaseState() {
        return parsedJson.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
