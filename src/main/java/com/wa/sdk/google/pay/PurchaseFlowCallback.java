package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * Continues a purchase after the inventory check: creates the WA order through the pay channel,
 * puts the order into the SkuDetail and opens the Google Play purchase flow.
 */
class PurchaseFlowCallback implements WACallback {

    final GoogleIab billing;
    final Activity activity;
    final SkuDetail sku;
    final String skuId;
    final String extInfo;
    final WACallback callback;

    PurchaseFlowCallback(GoogleIab billing, Activity activity, SkuDetail sku, String skuId,
                         String extInfo, WACallback callback) {
        this.billing = billing;
        this.activity = activity;
        this.sku = sku;
        this.skuId = skuId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        billing.payChannel.createOrder(skuId, sku.getProductId(), extInfo, new WACallback<WAPurchaseResult>() {
            @Override
            public void onSuccess(int code, String message, WAPurchaseResult order) {
                sku.setOrderId(order.getOrderId());
                sku.setDefaultAmountMicros(order.getDefaultAmountMicro());
                sku.setDefaultCurrency(order.getDefaultCurrency());
                sku.setVirtualCoinAmount(order.getVirtualCoinAmount());
                sku.setVirtualCurrency(order.getVirtualCurrency());
                PayLogger.log("Purchase", "WA order created: " + order.getOrderId() + " for " + skuId);
                billing.launchBillingFlow(activity, skuId, sku, extInfo, callback);
            }

            @Override
            public void onCancel() {
                PurchaseFlowCallback.this.onCancel();
            }

            @Override
            public void onError(int code, String message, WAPurchaseResult result, Throwable throwable) {
                PayLogger.log("Purchase", "Create WA order failed: " + code + " - " + message);
                PurchaseFlowCallback.this.onError(code, message, result, throwable);
            }
        });
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        if (callback != null) {
            callback.onError(code, message, data, throwable);
        }
    }
}
