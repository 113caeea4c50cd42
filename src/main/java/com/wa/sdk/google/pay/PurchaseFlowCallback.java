/*
 * Continues a purchase after the inventory check: creates the WA order through the pay channel,
 * puts the order into the SkuDetail and opens the Google Play purchase flow. Cancels and errors
 * go on to the caller.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * Whatever the inventory check delivers as success data is ignored; only the fact of success
 * starts the order creation below.
 */
class PurchaseFlowCallback extends WACallbackWrapper {

    final GoogleIab billing;
    final Activity activity;
    /**
     * This instance is changed in place with the new order's fields, so any other holder of the
     * same SkuDetail sees the values of the latest order.
     */
    final SkuDetail sku;
    final String skuId;
    final String extInfo;
    final WACallback callback;

    PurchaseFlowCallback(GoogleIab billing, Activity activity, SkuDetail sku, String skuId,
                         String extInfo, WACallback callback) {
        super(callback);
        this.billing = billing;
        this.activity = activity;
        this.sku = sku;
        this.skuId = skuId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        // The server order gets both the WA product id and the Google product id. The inner
        // wrapper passes errors of order creation on to the caller's callback.
        billing.payChannel.createOrder(skuId, sku.getProductId(), extInfo, new WACallbackWrapper<WAPurchaseResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAPurchaseResult order) {
                // All five order fields are copied before launchBillingFlow, so the flow receives
                // the SkuDetail with its WA order filled in.
                sku.setOrderId(order.getOrderId());
                sku.setDefaultAmountMicros(order.getDefaultAmountMicro());
                sku.setDefaultCurrency(order.getDefaultCurrency());
                sku.setVirtualCoinAmount(order.getVirtualCoinAmount());
                sku.setVirtualCurrency(order.getVirtualCurrency());
                PayLogger.log("Purchase", "WA order created: " + order.getOrderId() + " for " + skuId);
                billing.launchBillingFlow(activity, skuId, sku, extInfo, callback);
            }

            @Override
            public void onError(int code, String message, WAPurchaseResult result, Throwable throwable) {
                // Only logs, then hands the failure on unchanged, so no Google Play flow is opened
                // without a WA order.
                PayLogger.log("Purchase", "Create WA order failed: " + code + " - " + message);
                super.onError(code, message, result, throwable);
            }
        });
    }
}
