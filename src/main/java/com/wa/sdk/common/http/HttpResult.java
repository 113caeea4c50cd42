/*
 * The status code and body of one HTTP response.
 */
package com.wa.sdk.common.http;

public class HttpResult {
    private final int mResponseCode;
    private final Object mResponseData;

    public HttpResult(int responseCode, String responseData) {
        this.mResponseCode = responseCode;
        this.mResponseData = responseData;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * The body as a String.
     */
    public Object getResponseData() {
        return mResponseData;
    }
}
