/*
 * Passes every outcome on to the wrapped callback; subclasses override one outcome to do their
 * own work first and then call super.
 */
package com.wa.sdk.common.model;

public class WACallbackWrapper<T> implements WACallback<T> {
    private final WACallback<T> mWrapped;

    public WACallbackWrapper(WACallback<T> wrapped) {
        this.mWrapped = wrapped;
    }

    @Override
    public void onSuccess(int code, String message, T data) {
        if (mWrapped != null) {
            mWrapped.onSuccess(code, message, data);
        }
    }

    @Override
    public void onCancel() {
        if (mWrapped != null) {
            mWrapped.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, T data, Throwable throwable) {
        if (mWrapped != null) {
            mWrapped.onError(code, message, data, throwable);
        }
    }
}
