/*
 * What is reported to the WA server about one purchase: the WA order, the channel's order and
 * the order status (WAPayReportResult.fromPayStatus(int)). Extras carry data for the
 * channel, e.g. "extVerifyInfo" (verification data sent to the server) or the channel's purchase
 * object.
 */
package com.wa.sdk.pay.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The order's identity and amounts are final and fixed by the constructor. The status, the
 * channel's order data, the names, the currency and the tracking flag start unset (null or 0) and
 * are filled in later through setters, while extras hold anything else under string keys.
 */
public class WAPayReportBean {

    private final String platform;
    private final String userId;
    private final String serverId;
    private final String orderId;
    /**
     * Both micro amounts are stored as given, with no conversion and no check that they relate to
     * each other or to the currencies.
     */
    private final long defaultAmountMicros;
    private final long priceAmountMicros;
    private final long virtualCoinAmount;
    private final String virtualCurrency;
    /**
     * The only constructor argument that can change later: setOrderStatus may replace it, for
     * example with one of the WAPayReportResult ORDER_STATUS constants (1 paid, 2 canceled, 3
     * failed).
     */
    private int orderStatus;
    private String platformOrderId;
    private String platformPayToken;
    private String gameUserId;
    private String productName;
    private String defaultCurrency;
    private String channelProductId;
    /**
     * An int, not a boolean, that stays 0 until setNoPostEvent is called.
     */
    private int noPostEvent;
    /**
     * Created with the bean, so extras is never null. A putExtra with a key already present
     * replaces the earlier value. HashMap accepts null values, so getExtra answers null both for a
     * missing key and for a key stored with null.
     */
    private final Map<String, Object> extras = new HashMap<>();

    /**
     * Nine arguments in a fixed order; the three amounts are all long, so swapping
     * defaultAmountMicros, priceAmountMicros and virtualCoinAmount still compiles.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId,
                           long defaultAmountMicros, long priceAmountMicros, long virtualCoinAmount,
                           String virtualCurrency, int orderStatus) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
        this.orderStatus = orderStatus;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * No range check is made: any int is stored.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public void setChannelProductId(String channelProductId) {
        this.channelProductId = channelProductId;
    }

    /**
     * 1 when the server says this order's payment event must not be tracked again.
     */
    public int getNoPostEvent() {
        return noPostEvent;
    }

    public void setNoPostEvent(int noPostEvent) {
        this.noPostEvent = noPostEvent;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        // Leaves out platformPayToken and the extras; unset string fields print as null.
        return "WAPayReportBean{platform='" + platform + "', userId='" + userId + "', serverId='" + serverId
                + "', orderId='" + orderId + "', defaultAmountMicros=" + defaultAmountMicros
                + ", priceAmountMicros=" + priceAmountMicros + ", virtualCoinAmount=" + virtualCoinAmount
                + ", virtualCurrency='" + virtualCurrency + "', orderStatus=" + orderStatus
                + ", platformOrderId='" + platformOrderId + "', gameUserId='" + gameUserId
                + "', productName='" + productName + "', defaultCurrency='" + defaultCurrency
                + "', channelProductId='" + channelProductId + "', noPostEvent=" + noPostEvent + "}";
    }
}
