package com.wa.sdk.google.pay;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;

/**
 * Hands the products that GoogleIab.getProducts waited for (on a timer thread) to its caller on
 * the main thread.
 */
class ProductsReadyCallback implements WACallback {

    final GoogleIab billing;
    final WACallback callback;

    ProductsReadyCallback(GoogleIab billing, WACallback callback) {
        this.billing = billing;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        WAExecutor.getInstance().runOnMainThread(() -> callback.onSuccess(code, message, data));
    }

    @Override
    public void onCancel() {
        WAExecutor.getInstance().runOnMainThread(callback::onCancel);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        WAExecutor.getInstance().runOnMainThread(() -> callback.onError(code, message, data, throwable));
    }
}
