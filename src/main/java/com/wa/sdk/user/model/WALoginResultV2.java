/*
 * The V2 form of WALoginResult, wrapping it; the wrapped result is null after an error.
 */
package com.wa.sdk.user.model;

/**
 * 登录结果（V2），包装 WALoginResult；data 可为 null（错误时）
 */
public class WALoginResultV2 {
    private final WALoginResult result;

    public WALoginResultV2(WALoginResult result) {
        this.result = result;
    }

    public String getUserId() { return result == null ? null : result.getUserId(); }
    public String getToken() { return result == null ? null : result.getToken(); }
    public String getPlatform() { return result == null ? null : result.getPlatform(); }
    public boolean getIsGuestAccount() { return result != null && result.isGuestAccount(); }

    @Override
    public String toString() {
        return "WALoginResultV2{userId='" + getUserId() + "', token='" + getToken() + "', platform='" + getPlatform()
                + "', isGuestAccount=" + getIsGuestAccount() + "}";
    }
}
