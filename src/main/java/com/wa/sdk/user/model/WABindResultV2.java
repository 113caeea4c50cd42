/*
 * The V2 form of WABindResult, wrapping it; its getters answer null when there is no result.
 */
package com.wa.sdk.user.model;

/**
 * 绑定结果（V2），包装 WABindResult
 */
public class WABindResultV2 {
    private final WABindResult result;

    public WABindResultV2(WABindResult result) {
        this.result = result;
    }

    public String getPlatform() { return result == null ? null : result.getPlatform(); }
    public String getPlatformUserId() { return result == null ? null : result.getPlatformUserId(); }

    @Override
    public String toString() {
        return "WABindResultV2{platform='" + getPlatform() + "', platformUserId='" + getPlatformUserId() + "'}";
    }
}
