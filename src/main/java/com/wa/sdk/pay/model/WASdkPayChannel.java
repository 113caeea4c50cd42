/*
 * A WA product as sold through a pay channel: the WA product id and the channel's (Google Play)
 * product id.
 */
package com.wa.sdk.pay.model;

public class WASdkPayChannel {

    private final String waProductId;
    private final String channelProductId;

    public WASdkPayChannel(String waProductId, String channelProductId) {
        this.waProductId = waProductId;
        this.channelProductId = channelProductId;
    }

    public String getWaProductId() {
        return waProductId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    @Override
    public String toString() {
        return "WASdkPayChannel{waProductId='" + waProductId + "', channelProductId='" + channelProductId + "'}";
    }
}
