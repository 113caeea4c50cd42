/*
 * A user's real-name certification: the WA user id and the server's real-name status.
 */
package com.wa.sdk.user.model;

/**
 * 实名认证信息
 */
public class WACertificationInfo {
    private final String userId;
    private final int realNameStatus;

    public WACertificationInfo(String userId, int realNameStatus) {
        this.userId = userId;
        this.realNameStatus = realNameStatus;
    }

    /** 0 未实名，1 已实名 */
    public int getRealNameStatus() { return realNameStatus; }

    @Override
    public String toString() {
        return "WACertificationInfo{userId='" + userId + "', realNameStatus=" + realNameStatus + "}";
    }
}
