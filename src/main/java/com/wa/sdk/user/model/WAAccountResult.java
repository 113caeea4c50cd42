/*
 * The platform accounts bound to a WA user, as queryBoundAccount answers them.
 */
package com.wa.sdk.user.model;

import java.util.List;

/**
 * 已绑定平台账号列表
 */
public class WAAccountResult {
    private final String userId;
    private final List<WABindResult> accounts;

    public WAAccountResult(String userId, List<WABindResult> accounts) {
        this.userId = userId;
        this.accounts = accounts;
    }

    public List<WABindResult> getAccounts() { return accounts; }

    @Override
    public String toString() {
        return "WAAccountResult{userId='" + userId + "', accounts=" + accounts + "}";
    }
}
