/*
 * Holds the online client parameters the server gives at init; until then every switch reads off.
 */
package com.wa.sdk.wa.core;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.core.model.WAParameterResult;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public final class WASdkOnlineParameter {
    private static final String API_CLIENT_PARAMS = "/v1/sdk/client_params.do";
    private static WASdkOnlineParameter mInstance;
    private WAParameterResult mClientParameter = new WAParameterResult(null);

    private WASdkOnlineParameter() {
    }

    public static synchronized WASdkOnlineParameter getInstance() {
        if (mInstance == null) {
            mInstance = new WASdkOnlineParameter();
        }
        return mInstance;
    }

    public synchronized WAParameterResult getClientParameter() {
        return mClientParameter;
    }

    /**
     * Fetches the parameters and keeps them for getClientParameter; the callback, on the main
     * thread, only tells the outcome. A failed fetch keeps the previous parameters.
     */
    public void requestClientParameter(final WACallback<Void> callback) {
        new HttpTask(API_CLIENT_PARAMS, HttpTask.getRequestParams(new LinkedHashMap<>()), new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                WAParameterResult parameter = new WAParameterResult((JSONObject) result.getData());
                synchronized (WASdkOnlineParameter.this) {
                    mClientParameter = parameter;
                }
                callback.onSuccess(code, message, null);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                callback.onError(code, message, null, throwable);
            }
        }).execute();
    }
}
