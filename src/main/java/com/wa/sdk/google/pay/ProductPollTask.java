/*
 * Asks GoogleIab for its products again while they are not ready yet, at most MAX_RETRY times;
 * then reports an error.
 */
package com.wa.sdk.google.pay;

import java.util.Timer;
import java.util.TimerTask;

class ProductPollTask extends TimerTask {

    static final int MAX_RETRY = 3;

    final GoogleIab billing;
    final ProductsReadyCallback listener;
    final Timer timer;

    ProductPollTask(GoogleIab billing, ProductsReadyCallback listener, Timer timer) {
        this.billing = billing;
        this.listener = listener;
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.cancel();
        if (billing.queryRetryCount >= MAX_RETRY) {
            billing.queryRetryCount = 0;
            PayLogger.log("QueryInventory", "Google products not ready after " + MAX_RETRY + " retries");
            listener.onError(400, "Query google products failed: products not ready", null, null);
            return;
        }
        billing.queryRetryCount++;
        billing.getProducts(listener);
    }
}
