/*
 * One platform account bound to a WA user: the WA user id, the platform and the platform's user id.
 */
package com.wa.sdk.user.model;

/**
 * 绑定/解绑结果：一个与 WA 用户绑定的平台账号
 */
public class WABindResult {
    private final String userId;
    private final String platform;
    private final String platformUserId;

    public WABindResult(String userId, String platform, String platformUserId) {
        this.userId = userId;
        this.platform = platform;
        this.platformUserId = platformUserId;
    }

    public String getPlatform() { return platform; }
    public String getPlatformUserId() { return platformUserId; }

    @Override
    public String toString() {
        return "WABindResult{userId='" + userId + "', platform='" + platform + "', platformUserId='" + platformUserId + "'}";
    }
}
