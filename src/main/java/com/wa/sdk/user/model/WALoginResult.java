/*
 * The result of a login: code and message, the WA user id and token, the platform with its user
 * id and token, and whether the account is a guest.
 */
package com.wa.sdk.user.model;

/**
 * 登录结果
 */
public class WALoginResult {
    /**
     * code and message have setters only, so outside this class they can be read only through
     * toString.
     */
    private int code;
    private String message;
    private String userId;
    private String token;
    private String platform;
    private String platformUserId;
    private String platformToken;
    /**
     * Defaults to false, so a result never given setGuestAccount reads as a non-guest;
     * WALoginResultV2 also reports false when it wraps null.
     */
    private boolean isGuestAccount;

    /**
     * Every field starts at null, 0 or false, and callers fill it in through the setters.
     */
    public WALoginResult() {
    }

    public void setCode(int code) { this.code = code; }
    public void setMessage(String message) { this.message = message; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getPlatformUserId() { return platformUserId; }
    public void setPlatformUserId(String platformUserId) { this.platformUserId = platformUserId; }
    /**
     * WALoginResultV2 exposes userId, token, platform and the guest flag, but has no getter for
     * platformUserId or platformToken.
     */
    public String getPlatformToken() { return platformToken; }
    public void setPlatformToken(String platformToken) { this.platformToken = platformToken; }
    public boolean isGuestAccount() { return isGuestAccount; }
    public void setGuestAccount(boolean guestAccount) { isGuestAccount = guestAccount; }

    @Override
    public String toString() {
        // Prints the WA token but leaves out platformToken; unset strings print as null.
        return "WALoginResult{code=" + code + ", message='" + message + "', userId='" + userId + "', token='" + token
                + "', platform='" + platform + "', platformUserId='" + platformUserId + "', isGuestAccount=" + isGuestAccount + "}";
    }
}
