/*
 * Continues a purchase once the product that was missing from the cache has been queried.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Holds every argument of the interrupted purchase so that purchaseSku can be called again with
 * them once the product query answers.
 */
class PurchaseAfterQuery extends WACallbackWrapper {

    final GoogleIab billing;
    /**
     * The same callback is also wrapped by the superclass. Success calls purchaseSku with it
     * directly, so the purchase result reaches the caller without this wrapper in between.
     */
    final WACallback callback;
    final String channelProductId;
    final Activity activity;
    final String skuId;
    final String extInfo;

    PurchaseAfterQuery(GoogleIab billing, WACallback callback, String channelProductId,
                       Activity activity, String skuId, String extInfo) {
        super(callback);
        this.billing = billing;
        this.callback = callback;
        this.channelProductId = channelProductId;
        this.activity = activity;
        this.skuId = skuId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        // The query's success data is cast to SkuDetail, so the query must deliver the product
        // itself on success.
        billing.purchaseSku(activity, skuId, (SkuDetail) data, extInfo, callback);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        LogUtil.e(billing, "Query product " + channelProductId + " for purchase failed: " + message);
        PayLogger.log("Purchase", "Query product failed: " + channelProductId + " - " + message);
        // The query's own data is replaced with null, so the caller gets only the code, message
        // and throwable.
        super.onError(code, message, null, throwable);
    }
}
