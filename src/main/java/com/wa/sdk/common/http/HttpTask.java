/*
 * One signed request to the SDK's server. getRequestParams adds the common fields and the osign
 * to a request's data; execute posts them on the network thread and answers the callback on the
 * main thread with the server's code, message and data.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import org.json.JSONObject;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpTask {
    private static final String TAG = "HttpTask";
    private final String mApiPath;
    private final HashMap<String, Object> mParams;
    private final WACallback<? super WAResult<JSONObject>> mCallback;

    /**
     * params is expected to come from getRequestParams; the callback may be null, and then nothing
     * is answered.
     */
    public HttpTask(String apiPath, HashMap<String, Object> params, WACallback<? super WAResult<JSONObject>> callback) {
        this.mApiPath = apiPath;
        this.mParams = params;
        this.mCallback = callback;
    }

    /**
     * The osign is the MD5 of app id and app key, then the common fields and the data values in
     * the order they are put here.
     */
    public static HashMap<String, Object> getRequestParams(Map<String, Object> data) {
        WASdkProperties properties = WASdkProperties.getInstance();
        // Insertion order matters: the signature is built in this order, and execute sends the
        // fields in the same order.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("appId", properties.getSdkAppId());
        params.put("clientId", properties.getClientId());
        params.put("sdkVer", properties.getSdkFingerId());
        params.put("sdkType", "android");
        params.put("os", properties.getOS());
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        // The signature starts with app id then app key; the key itself is never sent, and appId
        // is skipped below because it is already first.
        StringBuilder sign = new StringBuilder(properties.getSdkAppId() + properties.getSdkAppKey());
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (!"appId".equals(entry.getKey())) {
                sign.append(entry.getValue());
            }
        }
        // The data values are appended in the data map's order; a data key that repeats a common
        // one replaces it in params, yet both values enter the signature.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
            // For example, data {"token":"t1"} signs appId + appKey + clientId + sdkVer +
            // "android" + os + "android" + "android" + "t1"; a null value appends "null".
            sign.append(entry.getValue());
        }
        try {
            // When MD5 is unavailable, the request goes out without an osign.
            params.put("osign", WAUtil.getMD5Hex(sign.toString()));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }
        return params;
    }

    public HttpTask execute() {
        WAExecutor.getInstance().addExecTask(() -> {
            // String.valueOf turns a null value into "null", matching what the signature appended
            // for it.
            Map<String, String> form = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                form.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            try {
                // The URL is the base URL with the API path appended, with nothing added between
                // them.
                HttpResult result = HttpRequest.httpPostRequest(TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + mApiPath, form);
                // The body is parsed whatever the HTTP status, so an error status with a JSON body
                // still yields its code and message.
                JSONObject json = new JSONObject((String) result.getResponseData());
                int code = json.optInt("code");
                String msg = json.optString("msg");
                // The server's "data" object, or null when it is missing or not an object.
                WAResult<JSONObject> waResult = new WAResult<>(code, msg, json.optJSONObject("data"));
                answer(() -> {
                    if (code == WACallback.CODE_SUCCESS) {
                        mCallback.onSuccess(code, msg, waResult);
                    } else {
                        mCallback.onError(code, msg, waResult, null);
                    }
                });
            } catch (Exception e) {
                LogUtil.e(TAG, mApiPath + " failed: " + e);
                answer(() -> mCallback.onError(WACallback.CODE_NETWORK_UNAVAILABLE, e.toString(), null, e));
            }
        });
        // Returns at once; the request runs on the SDK's background pool.
        return this;
    }

    /**
     * Callbacks are always run on the main thread.
     */
    private void answer(Runnable runnable) {
        if (mCallback != null) {
            WAExecutor.getInstance().runOnMainThread(runnable);
        }
    }
}
