package com.wa.sdk.pay.model;

/**
 * A WA product with the price the pay channel shows for it.
 */
public class WAChannelProduct {

    private String sku;
    private String channel;
    private String price;
    private String priceCurrencyCode;
    private double priceAmount;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public double getPriceAmount() {
        return priceAmount;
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
