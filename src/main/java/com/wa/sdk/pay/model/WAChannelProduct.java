/*
 * A WA product with the price the pay channel shows for it.
 */
package com.wa.sdk.pay.model;

/**
 * Only setters and toString are declared, so a value stored here can be read back only as part of
 * the toString text.
 */
public class WAChannelProduct {

    private String sku;
    private String channel;
    /**
     * Display text held apart from priceAmount; nothing here derives one from the other, so they
     * match only if the caller sets both.
     */
    private String price;
    private String priceCurrencyCode;
    /**
     * Stays 0.0 until setPriceAmount is called.
     */
    private double priceAmount;

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public void setPriceAmount(double priceAmount) {
        this.priceAmount = priceAmount;
    }

    @Override
    public String toString() {
        return "WAChannelProduct{sku='" + sku + "', channel='" + channel + "', price='" + price
                + "', priceCurrencyCode='" + priceCurrencyCode + "', priceAmount=" + priceAmount + "}";
    }
}
