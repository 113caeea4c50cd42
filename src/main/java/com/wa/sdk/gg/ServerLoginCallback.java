/*
 * Receives the WA server login that GoogleCredentialCallback starts after a Google sign-in and
 * hands its result, unchanged, to the caller of the Google login.
 */
package com.wa.sdk.gg;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.model.WALoginResult;

class ServerLoginCallback extends WACallbackWrapper<WALoginResult> {

    /**
     * credentialCallback is the sign-in this server login belongs to; only the caller's callback
     * is needed to pass the result on. A null callback drops the result after logging it.
     */
    ServerLoginCallback(GoogleCredentialCallback credentialCallback, WACallback<WALoginResult> callback) {
        super(callback);
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult data) {
        LogUtil.d(GoogleLogin.getInstance(), "google login with server success: " + data);
        super.onSuccess(code, message, data);
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable throwable) {
        LogUtil.e(GoogleLogin.getInstance(), "google login with server failed: " + code + " - " + message);
        super.onError(code, message, data, throwable);
    }
}
