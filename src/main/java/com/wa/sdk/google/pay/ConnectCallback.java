package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Result of the billing connection started by GoogleIab.init, handed to the init caller as a
 * WAResult.
 */
class ConnectCallback implements WACallback {

    final GoogleIab billing;
    final WACallback callback;

    ConnectCallback(GoogleIab billing, WACallback callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        LogUtil.d(billing, "Billing init success: " + message);
        if (callback != null) {
            callback.onSuccess(code, message, new WAResult(code, message));
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        LogUtil.w(billing, "Billing init error: " + code + " - " + message);
        if (callback != null) {
            callback.onError(code, message, new WAResult(code, message), throwable);
        }
    }
}
