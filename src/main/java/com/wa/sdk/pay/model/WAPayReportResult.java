/*
 * Outcome of a purchase report; data is the reported WAPayReportBean.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

public class WAPayReportResult extends WAResult<WAPayReportBean> {

    public static final int ORDER_STATUS_PAID = 1;
    public static final int ORDER_STATUS_CANCELED = 2;
    public static final int ORDER_STATUS_FAILED = 3;

    public WAPayReportResult(int code, String message, WAPayReportBean bean) {
        super(code, message, bean);
    }

    /**
     * Maps a purchase result code to the order status reported to the server:
     * 200 - paid, -100 - canceled, anything else - failed.
     */
    public static int fromPayStatus(int resultCode) {
        switch (resultCode) {
            case 200:
                return ORDER_STATUS_PAID;
            case -100:
                return ORDER_STATUS_CANCELED;
            default:
                return ORDER_STATUS_FAILED;
        }
    }
}
