/*
 * Mutable holder for one product's store data: id, name, price text, currency code and price in
 * micros. It also holds the server order data later copied onto it, namely default currency and
 * amount, virtual coin amount and currency, and order id. It has only plain getters and setters
 * with no validation, and unset fields stay null or 0. Type and description are written by setters
 * but read only by toString.
 */
package com.wa.sdk.google.pay;

public class SkuDetails {

    /**
     * ItemType of the product.
     */
    private String itemType;
    /**
     * Product id.
     */
    private String sku;
    /**
     * Product type.
     */
    private String type;
    /**
     * Price of the product.
     */
    private String price;
    /**
     * Name of the product.
     */
    private String title;
    /**
     * Description of the product.
     */
    private String description;

    /**
     * Currency code of the store price. PurchaseCallback sends it with createOrder.
     */
    private String priceCurrencyCode;
    /**
     * The price in micros, 0 until set. PurchaseCallback sends it as the order amount.
     */
    private long priceAmountMicros;
    /**
     * This field and the three after it are filled from the created server order in
     * PurchaseCallback.
     */
    private String defaultCurrency;
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;

    /**
     * Holds the server order id after createOrder. PurchaseCallback also reports it as the
     * platform order id when the launch fails.
     */
    private String orderId;

    /**
     * The product id and the sku are the same field: getProductId and setProductId read and write
     * sku.
     */
    public String getProductId() {
        return sku;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    /**
     * The product name is stored in the title field.
     */
    public String getProductName() {
        return title;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public void setProductId(String sku) {
        this.sku = sku;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setProductName(String title) {
        this.title = title;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // Uses the "WAGGSkuDetails" label and m-prefixed names that differ from the field names.
        // Unset values print as null or 0.
        return "WAGGSkuDetails{" +
                "mItemType='" + itemType + '\'' +
                ", mSku='" + sku + '\'' +
                ", mType='" + type + '\'' +
                ", mPrice='" + price + '\'' +
                ", mTitle='" + title + '\'' +
                ", mDescription='" + description + '\'' +
                ", mPriceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", mPriceAmountMicros=" + priceAmountMicros +
                ", mDefaultCurrency='" + defaultCurrency + '\'' +
                ", mDefaultAmountMicro=" + defaultAmountMicro +
                ", mVirtualCoinAmount=" + virtualCoinAmount +
                ", mVirtualCurrency='" + virtualCurrency + '\'' +
                ", mOrderId='" + orderId + '\'' +
                '}';
    }
}
