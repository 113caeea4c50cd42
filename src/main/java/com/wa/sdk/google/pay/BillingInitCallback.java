/*
 * Receives the result of a billing initialization started for a purchase. On success it repeats
 * the purchase on the same GoogleIab with the stored activity, product ID, extra info and caller
 * callback. On error or cancel it reports -502 to the caller, when one is given, and logs through
 * PayLogger.
 */
package com.wa.sdk.google.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Callback of the billing initialization; continues the purchase once billing is ready.
 */
class BillingInitCallback implements WACallback {

    final GoogleIab billing;
    final Activity activity;
    final String productId;
    final String extInfo;
    final WACallback callback;

    BillingInitCallback(GoogleIab billing, Activity activity,
                        String productId, String extInfo,
                        WACallback callback
    ) {
        this.billing = billing;
        this.activity = activity;
        this.productId = productId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    /**
     * The result object is cast to WAResult, so initialization must pass a WAResult or null.
     */
    @Override
    public void onSuccess(int code, String info, Object obj) {
        onBillingInitSuccess(code, info, (WAResult) obj);
    }

    /**
     * Retries the purchase with the arguments captured at construction, so the caller's callback
     * receives the purchase outcome.
     */
    public void onBillingInitSuccess(int code, String info, WAResult result) {
        LogUtil.w(billing, "pay init billing success");
        billing.purchase(activity, productId, extInfo, callback);
    }

    @Override
    public void onError(int code, String msg, Object result, Throwable throwable) {
        onBillingInitError(code, msg, (WAResult) result, throwable);
    }

    /**
     * Every initialization error, whatever its code, reaches the caller as -502 without the
     * original details.
     */
    public void onBillingInitError(int code, String info,
                                   WAResult result, Throwable throwable) {
        LogUtil.w(billing, "pay init billing error:" + code + ".." + info);
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }
        PayLogger.log("Purchase", "Google billing service unusable");
    }

    /**
     * Cancellation is reported to the caller the same way as an initialization error.
     */
    @Override
    public void onCancel() {
        LogUtil.w(billing, "pay init billing cancel");
        if (callback != null) {
            callback.onError(-502, "Google in-app billing unusable", null, null);
        }

        PayLogger.log("Purchase", "Google billing service unusable");
    }
}
