/*
 * One login type of the login dialog: a platform and its logo URL.
 */
package com.wa.sdk.wa.user.model;

/**
 * 登录方式（登录弹窗里的一个平台）
 */
public class WASdkLoginType {
    private final String platform;
    private final String logoUrl;

    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
