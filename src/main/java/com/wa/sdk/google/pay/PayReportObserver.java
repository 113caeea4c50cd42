/*
 * After the server verified a paid Google purchase: keeps its report bean for the purchase event
 * (under the Google order id) and queues the purchase for consumption.
 */
package com.wa.sdk.google.pay;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

class PayReportObserver implements WAPayReportObserver {

    final GooglePayReporter reporter;

    PayReportObserver(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onPayReportResult(WAPayReportResult result) {
        WAPayReportBean bean = result.getData();
        if (result.getCode() != 200 || bean == null || !"GOOGLE".equals(bean.getPlatform())
                || bean.getOrderStatus() != WAPayReportResult.ORDER_STATUS_PAID) {
            return;
        }
        Purchase purchase = (Purchase) bean.getExtra("extra_google_purchase");
        if (purchase == null) {
            return;
        }
        reporter.reportBeans.put(purchase.getOrderId(), bean);
        reporter.enqueuePurchase(purchase);
    }
}
