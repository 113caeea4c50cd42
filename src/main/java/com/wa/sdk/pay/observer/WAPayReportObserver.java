/*
 * Told the outcome of every purchase report the pay component sends to the server.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportResult;

public interface WAPayReportObserver {

    /**
     * @param result code 200 when the server accepted (and for a paid order verified) the report;
     *               data is the reported bean
     */
    void onPayReportResult(WAPayReportResult result);
}
