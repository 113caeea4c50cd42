/*
 * The answer to an account deletion request: the day it was made and the day the account goes.
 */
package com.wa.sdk.user.model;

/**
 * 注销申请结果
 */
public class WADeleteResult {
    private final String applyDate;
    private final String deleteDate;

    public WADeleteResult(String applyDate, String deleteDate) {
        this.applyDate = applyDate;
        this.deleteDate = deleteDate;
    }

    public String getApplyDate() { return applyDate; }
    public String getDeleteDate() { return deleteDate; }

    @Override
    public String toString() {
        return "WADeleteResult{applyDate='" + applyDate + "', deleteDate='" + deleteDate + "'}";
    }
}
