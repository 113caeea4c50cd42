/*
 * Hands a purchase result on once its report to the WA server has finished: a paid purchase
 * succeeds only when the server verified it; a cancel stays a cancel. Other results were already
 * given to the caller by the purchase listener and are not handed on twice.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPurchaseResult;

class ReportCallback implements WACallback {

    final GoogleIab billing;
    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    ReportCallback(GoogleIab billing, WACallback callback, WAPurchaseResult purchaseResult) {
        this.billing = billing;
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        LogUtil.d(billing, "Pay report success: " + purchaseResult.getCode());
        if (callback == null) {
            return;
        }
        if (purchaseResult.getCode() == 200) {
            callback.onSuccess(200, purchaseResult.getMessage(), purchaseResult);
        } else if (purchaseResult.getCode() == -100) {
            callback.onCancel();
        }
    }

    @Override
    public void onCancel() {
        onError(-100, "Pay report canceled", null, null);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        LogUtil.e(billing, "Pay report error: " + code + " - " + message);
        PayLogger.log("Report", "Pay report failed: " + code + " - " + message);
        if (callback == null) {
            return;
        }
        if (purchaseResult.getCode() == 200) {
            callback.onError(code, "Pay report failed: " + message, purchaseResult, throwable);
        } else if (purchaseResult.getCode() == -100) {
            callback.onCancel();
        }
    }
}
