/*
 * Receives the WA server login that GoogleCredentialCallback starts after a Google sign-in and
 * hands its result, unchanged, to the caller of the Google login.
 */
package com.wa.sdk.gg;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;

class ServerLoginCallback implements WACallback<WALoginResult> {
    private final WACallback callback;

    /**
     * credentialCallback is the sign-in this server login belongs to; only the caller's callback
     * is needed to pass the result on. A null callback drops the result after logging it.
     */
    ServerLoginCallback(GoogleCredentialCallback credentialCallback, WACallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult data) {
        LogUtil.d(GoogleLogin.getInstance(), "google login with server success: " + data);
        if (callback != null) {
            callback.onSuccess(code, message, data);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable throwable) {
        LogUtil.e(GoogleLogin.getInstance(), "google login with server failed: " + code + " - " + message);
        if (callback != null) {
            callback.onError(code, message, data, throwable);
        }
    }
}
