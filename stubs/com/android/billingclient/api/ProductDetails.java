/*
 * Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing): a product
 * of the store's catalogue, read from its JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {

    private final JSONObject parsedJson;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    /**
     * Accepts JSON whose productId or type is empty or absent, where Play Billing's constructor
     * throws IllegalArgumentException in either case.
     */
    ProductDetails(String jsonString) throws JSONException {
        parsedJson = new JSONObject(jsonString);
        JSONObject offer = parsedJson.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public String getProductId() {
        return parsedJson.optString("productId");
    }

    public String getProductType() {
        return parsedJson.optString("type");
    }

    public String getTitle() {
        return parsedJson.optString("title");
    }

    public String getDescription() {
        return parsedJson.optString("description");
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + parsedJson + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(JSONObject json) {
            formattedPrice = json.optString("formattedPrice");
            priceAmountMicros = json.optLong("priceAmountMicros");
            priceCurrencyCode = json.optString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
