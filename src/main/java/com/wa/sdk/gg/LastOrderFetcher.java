/*
 * Asks the WA server for the logged-in user's last WA order of a Google purchase's product, so
 * that a purchase whose report got lost can be reported against its order. Blocks: call it off
 * the main thread.
 */
package com.wa.sdk.gg;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.user.WASdkLogin;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps no state between calls, so every call makes one new POST and builds a new LastOrderResult
 * from its reply.
 */
public class LastOrderFetcher {

    /**
     * The code of the result comes from one of three places: the HTTP status when it is not 200,
     * the server's "code" field when the reply parses, or WACallback.CODE_NETWORK_UNAVAILABLE when
     * anything inside the try throws.
     */
    public LastOrderResult fetchLastOrder(Purchase purchase) {
        WASdkProperties properties = WASdkProperties.getInstance();
        String token = WASdkLogin.getInstance().getLoginSession().getToken();
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        // A null user id or token is sent as an empty value, so the field is still present in the
        // request.
        data.put("userId", properties.getUserId() == null ? "" : properties.getUserId());
        data.put("ghwToken", token == null ? "" : token);
        data.put("platform", "GOOGLE");
        // Only the first product of the purchase is looked up. A purchase with an empty product
        // list throws here, before the try, so the exception reaches the caller.
        data.put("channelProductId", purchase.getProducts().get(0));
        HashMap<String, Object> requestParams = HttpTask.getRequestParams(data);
        // The values are turned into strings because httpPostRequest takes a String map.
        // LinkedHashMap keeps the order in which getRequestParams' entries are iterated.
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        try {
            HttpResult result = HttpRequest.httpPostRequest(GooglePayConstants.TAG,
                    properties.getSdkRequestBaseUrl() + "/v1/pay/last_order.do", params);
            if (result.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status gives a result with the status as both code and message text
                // and with no order data.
                return new LastOrderResult(result.getResponseCode(), "Http error: " + result.getResponseCode());
            }
            // The body is cast to String; a body that is not JSON throws here and ends up in the
            // catch below.
            JSONObject json = new JSONObject((String) result.getResponseData());
            // optInt yields 0 when "code" is missing. A missing or non-object "data" leaves every
            // order field of the result unset.
            return new LastOrderResult(json.optInt("code"), json.optString("msg"), json.optJSONObject("data"));
        } catch (Exception e) {
            LogUtil.e(GooglePayConstants.TAG, "LastOrderFetcher", "fetch last order error: " + LogUtil.getStackTrace(e));
            return new LastOrderResult(WACallback.CODE_NETWORK_UNAVAILABLE, e.toString());
        }
    }
}
