/*
 * A Google Play product as the pay flow uses it: the store data plus the WA order it is being
 * bought for (order id, default amount and currency, virtual coins).
 */
package com.wa.sdk.google.pay;

/**
 * A mutable bean. The store fields describe the product, and the order fields are written by
 * PurchaseFlowCallback for each purchase. Title and description have no getters and show up only
 * in toString.
 */
class SkuDetail {

    private String productId;
    private String name;
    private String title;
    private String description;
    /**
     * The formatted price for display, while the micros field below is the same price as a number.
     */
    private String price;
    /**
     * Millionths of the currency unit: a price of 0.99 with code USD is 990000.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Null until a WA order has been created for this instance. After that it keeps the last
     * order's values until the next order overwrites them.
     */
    private String orderId;
    /**
     * The WA order's default amount, also in micros as createOrder delivers it, so 1.99 is
     * 1990000.
     */
    private long defaultAmountMicros;
    private String defaultCurrency;
    private long virtualCoinAmount;
    private String virtualCurrency;

    String getProductId() {
        return productId;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setDescription(String description) {
        this.description = description;
    }

    String getPrice() {
        return price;
    }

    void setPrice(String price) {
        this.price = price;
    }

    long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    String getOrderId() {
        return orderId;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    String getDefaultCurrency() {
        return defaultCurrency;
    }

    void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    String getVirtualCurrency() {
        return virtualCurrency;
    }

    void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    @Override
    public String toString() {
        // The default amount, the default currency and the virtual coin fields are left out of
        // this text.
        return "SkuDetail{productId='" + productId + "', name='" + name + "', title='" + title
                + "', description='" + description + "', price='" + price + "', priceAmountMicros=" + priceAmountMicros
                + ", priceCurrencyCode='" + priceCurrencyCode + "', orderId='" + orderId + "'}";
    }
}
