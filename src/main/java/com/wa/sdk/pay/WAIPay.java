/*
 * Pay component (platform PAY module in wa_sdk_config.xml).
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Map;

public interface WAIPay {

    /**
     * Loads the products of the pay channel and starts the channel's billing.
     */
    void initialize(Activity activity, WACallback<WAResult> callback);

    /**
     * Buys the product with the given WA product id.
     */
    void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback);

    /**
     * Creates the WA order of a purchase on the server. On success the result carries orderId,
     * default amount (micros) and currency, virtual coin amount and currency.
     */
    void createOrder(String productId, String channelProductId, String extInfo, WACallback<WAPurchaseResult> callback);

    void initializePayReporter(Context context);

    void registerReportPurchaseObserver(WAPayReportObserver observer);

    /**
     * Report beans not yet accepted by the server, keyed by platform order id (or WA order id).
     */
    Map<String, WAPayReportBean> getPayReporterMemoryCache();

    /**
     * Keeps the bean in memory and, when notifyServer is true, reports it to the server for
     * verification; the observers and the callback get a {@link com.wa.sdk.pay.model.WAPayReportResult}.
     */
    void reportPurchaseResult(WAPayReportBean bean, boolean notifyServer, WACallback callback);
}
