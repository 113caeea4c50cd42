/*
 * The server's last WA order of the user for a Google product. code 200 = found,
 * 4074 = no such order, anything else = error.
 */
package com.wa.sdk.gg;

import org.json.JSONObject;

/**
 * Values are set only by the constructors and there are no setters, so a result does not change
 * after it is built.
 */
public class LastOrderResult {

    private final int code;
    private final String message;
    private String serverId;
    private String orderId;
    private String gameUserId;
    private String productName;
    private long defaultAmountMicros;
    private String defaultCurrency;
    private long virtualCoinAmount;
    private String virtualCurrency;

    /**
     * Used for failures: the order fields stay null and the amounts stay 0.
     */
    public LastOrderResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @param data the "data" object of the server reply (may be null)
     */
    public LastOrderResult(int code, String message, JSONObject data) {
        this(code, message);
        // With a null data object this is the same as the two-argument constructor.
        if (data != null) {
            // optString turns a missing key into an empty string, so the string getters return
            // null only when no data object was given.
            serverId = data.optString("serverId");
            orderId = data.optString("orderId");
            gameUserId = data.optString("gameUserId");
            productName = data.optString("productName");
            // optLong gives 0 for a missing or non-numeric value. Amounts are in micros, so a
            // default amount of 4.99 arrives as 4990000.
            defaultAmountMicros = data.optLong("defaultAmountMicros");
            defaultCurrency = data.optString("defaultCurrency");
            virtualCoinAmount = data.optLong("virtualCoinAmount");
            virtualCurrency = data.optString("virtualCurrency");
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getProductName() {
        return productName;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }
}
