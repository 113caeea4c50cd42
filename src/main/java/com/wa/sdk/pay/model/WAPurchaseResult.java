/*
 * Result of a purchase: the outcome code and message, the channel's purchase data and the WA
 * order it belongs to.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Extends WAResult with a Void payload, so the code and message live in WAResult and the purchase
 * data sits in this class's own fields. With no constructor declared, the implicit one calls
 * WAResult's no-argument constructor, and every field starts at null or 0.
 */
public class WAPurchaseResult extends WAResult<Void> {

    /**
     * platform, extInfo, sku and priceCurrencyCode have setters but no getters, so outside this
     * class they show up only in toString.
     */
    private String platform;
    private String extInfo;
    /**
     * Both billing ints read 0 until their setters run, so 0 cannot tell an unset value from a set
     * value of 0.
     */
    private int billingPurchaseState;
    private int billingResponseCode;
    private String billingDebugMessage;
    private String sku;
    /**
     * Its accessors are spelled getWAProductId and setWAProductId, unlike getWaProductId in
     * WASdkPayChannel.
     */
    private String waProductId;
    private String platformOrderId;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Named in the singular, unlike priceAmountMicros here and defaultAmountMicros in
     * WAPayReportBean. Its accessors follow this spelling, so code copying values between the two
     * classes must pair getDefaultAmountMicro with the bean's getDefaultAmountMicros.
     */
    private long defaultAmountMicro;
    private String defaultCurrency;
    /**
     * Stored as a long with no check on sign or range.
     */
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String orderId;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getBillingPurchaseState() {
        return billingPurchaseState;
    }

    public void setBillingPurchaseState(int billingPurchaseState) {
        this.billingPurchaseState = billingPurchaseState;
    }

    public int getBillingResponseCode() {
        return billingResponseCode;
    }

    public void setBillingResponseCode(int billingResponseCode) {
        this.billingResponseCode = billingResponseCode;
    }

    public String getBillingDebugMessage() {
        return billingDebugMessage;
    }

    public void setBillingDebugMessage(String billingDebugMessage) {
        this.billingDebugMessage = billingDebugMessage;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getWAProductId() {
        return waProductId;
    }

    public void setWAProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        // Starts with the code and message read through WAResult's getters, then prints every
        // field of this class, with unset ones showing as null or 0.
        return "WAPurchaseResult{code=" + getCode() + ", message='" + getMessage() + "', platform='" + platform
                + "', extInfo='" + extInfo + "', billingPurchaseState=" + billingPurchaseState
                + ", billingResponseCode=" + billingResponseCode + ", billingDebugMessage='" + billingDebugMessage
                + "', sku='" + sku + "', waProductId='" + waProductId + "', platformOrderId='" + platformOrderId
                + "', priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode='" + priceCurrencyCode
                + "', defaultAmountMicro=" + defaultAmountMicro + ", defaultCurrency='" + defaultCurrency
                + "', virtualCoinAmount=" + virtualCoinAmount + ", virtualCurrency='" + virtualCurrency
                + "', orderId='" + orderId + "'}";
    }
}
