/*
 * Result of the billing connection started by GoogleIab.init, handed to the init caller as a
 * WAResult.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;

/**
 * The billing side may pass any data object. Both paths replace it with a WAResult that carries
 * the same code and message, which matches the WACallback<WAResult> that WAIPay.initialize takes.
 */
class ConnectCallback extends WACallbackWrapper {

    /**
     * Used here only as the log tag.
     */
    final GoogleIab billing;

    ConnectCallback(GoogleIab billing, WACallback callback) {
        super(callback);
        this.billing = billing;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        LogUtil.d(billing, "Billing init success: " + message);
        // The original data is dropped; the caller sees just the code and message.
        super.onSuccess(code, message, new WAResult(code, message));
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        LogUtil.w(billing, "Billing init error: " + code + " - " + message);
        super.onError(code, message, new WAResult(code, message), throwable);
    }
}
