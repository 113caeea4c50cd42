/*
 * Hands the products that GoogleIab.getProducts waited for (on a timer thread) to its caller on
 * the main thread.
 */
package com.wa.sdk.google.pay;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;

class ProductsReadyCallback extends WACallbackWrapper {

    ProductsReadyCallback(GoogleIab billing, WACallback callback) {
        super(callback);
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        WAExecutor.getInstance().runOnMainThread(() -> super.onSuccess(code, message, data));
    }

    @Override
    public void onCancel() {
        WAExecutor.getInstance().runOnMainThread(super::onCancel);
    }

    @Override
    public void onError(int code, String message, Object data, Throwable throwable) {
        WAExecutor.getInstance().runOnMainThread(() -> super.onError(code, message, data, throwable));
    }
}
