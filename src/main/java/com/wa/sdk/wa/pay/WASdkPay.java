/*
 * The PAY component of the WINGA platform, as WAPayProxy reaches it through wa_sdk_config.xml.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.google.pay.GoogleIab;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.wa.user.WASdkLogin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The WINGA pay component: WA products and orders on the WA server, paid through Google Play
 * billing (GoogleIab), purchase reports sent to the server for verification.
 */
public class WASdkPay implements WAIPay, LogUtil.LoggerInterface {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one pay component and
     * its report cache.
     */
    private static WASdkPay instance;

    /**
     * A copy-on-write list lets notifyObservers iterate on a callback thread while
     * registerReportPurchaseObserver adds to it, without a ConcurrentModificationException.
     */
    private final List<WAPayReportObserver> reportObservers = new CopyOnWriteArrayList<>();
    /**
     * Reports not yet accepted by the server, keyed as in reportPurchaseResult;
     * getPayReporterMemoryCache returns this same map, not a copy.
     */
    private final Map<String, WAPayReportBean> reportCache = new ConcurrentHashMap<>();

    private WASdkPay() {
    }

    public static synchronized WASdkPay getInstance() {
        if (instance == null) {
            instance = new WASdkPay();
        }
        return instance;
    }

    /**
     * This object is passed as the first argument to LogUtil.d and LogUtil.e below, so it supplies
     * the source and tag for those messages.
     */
    @Override
    public String getLogSource() {
        return "WASdkPay";
    }

    @Override
    public String getLogTag() {
        return LogUtil.TAG;
    }

    /**
     * Connects Google Play billing, then loads the WA products from the server and hands them to
     * GoogleIab as its channels.
     */
    @Override
    public void initialize(Activity activity, final WACallback<WAResult> callback) {
        // Only onSuccess is overridden here; the other outcomes of the billing init are left to
        // the WACallbackWrapper around callback.
        GoogleIab.getInstance().init(activity, new WACallbackWrapper<WAResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                // Products are requested only after billing init has succeeded, so setChannels is
                // never reached when billing fails.
                loadProducts(callback);
            }
        });
    }

    private void loadProducts(final WACallback<WAResult> callback) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        // The request names only the platform; the server answers with the WA products for GOOGLE.
        data.put("platform", "GOOGLE");
        new HttpTask("/v1/pay/products.do", HttpTask.getRequestParams(data), new WACallbackWrapper<WAResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                List<WASdkPayChannel> channels = new ArrayList<>();
                JSONObject reply = (JSONObject) result.getData();
                // No data, or no "products" array, leaves the list empty; the loop condition then
                // skips the loop and the empty list still goes to setChannels.
                JSONArray products = reply == null ? null : reply.optJSONArray("products");
                for (int i = 0; products != null && i < products.length(); i++) {
                    JSONObject product = products.optJSONObject(i);
                    // Each channel pairs the WA product id with channelProductId, the same value
                    // createOrder stores as the sku.
                    channels.add(new WASdkPayChannel(product.optString("productId"), product.optString("channelProductId")));
                }
                LogUtil.d(WASdkPay.this, "WA products: " + channels);
                // A false from setChannels turns the whole initialize into an error with
                // CODE_ERROR; true reports success with a new WAResult in place of the server's.
                if (!GoogleIab.getInstance().setChannels(channels)) {
                    super.onError(WACallback.CODE_ERROR, "No WA products for GOOGLE", new WAResult(WACallback.CODE_ERROR, "No WA products for GOOGLE"), null);
                } else {
                    super.onSuccess(WACallback.CODE_SUCCESS, "Pay initialized", new WAResult(WACallback.CODE_SUCCESS, "Pay initialized"));
                }
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                // Server failures are logged and then passed on with their code, message and
                // result unchanged.
                LogUtil.e(WASdkPay.this, "Load WA products failed: " + code + " - " + message);
                super.onError(code, message, result, throwable);
            }
        }).execute();
    }

    @Override
    public void payUI(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        // The purchase goes to GoogleIab together with the caller's callback.
        GoogleIab.getInstance().purchase(activity, productId, extInfo, callback);
    }

    @Override
    public void createOrder(final String productId, final String channelProductId, final String extInfo,
                            final WACallback<WAPurchaseResult> callback) {
        // Server id and game user id are read from WASdkProperties at call time, not passed in by
        // the caller.
        WASdkProperties properties = WASdkProperties.getInstance();
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        // text turns null into "", so every key is present in the request even when a value is
        // missing.
        data.put("serverId", text(properties.getServerId()));
        data.put("gameUserId", text(properties.getGameUserId()));
        data.put("productId", text(productId));
        data.put("platform", "GOOGLE");
        data.put("channelProductId", text(channelProductId));
        data.put("extInfo", text(extInfo));
        // The server's WAResult comes in where the caller's callback takes a WAPurchaseResult.
        WASdkLogin.getInstance().sessionRequest("/v1/pay/create_order.do", data, new WACallbackWrapper(callback) {
            @Override
            public void onSuccess(int code, String message, Object result) {
                // An absent data object becomes an empty JSONObject, so the opt* reads below give
                // an empty order id and zero amounts instead of throwing.
                JSONObject reply = (JSONObject) ((WAResult) result).getData();
                JSONObject order = reply == null ? new JSONObject() : reply;
                // Product id, sku and extInfo are the caller's arguments echoed back; only the
                // order id, amounts and currencies come from the server.
                WAPurchaseResult purchaseResult = new WAPurchaseResult();
                purchaseResult.setCode(code);
                purchaseResult.setMessage(message);
                purchaseResult.setPlatform("GOOGLE");
                purchaseResult.setWAProductId(productId);
                purchaseResult.setSku(channelProductId);
                purchaseResult.setExtInfo(extInfo);
                purchaseResult.setOrderId(order.optString("orderId"));
                purchaseResult.setDefaultAmountMicro(order.optLong("defaultAmountMicros"));
                purchaseResult.setDefaultCurrency(order.optString("defaultCurrency"));
                purchaseResult.setVirtualCoinAmount(order.optLong("virtualCoinAmount"));
                purchaseResult.setVirtualCurrency(order.optString("virtualCurrency"));
                super.onSuccess(code, message, purchaseResult);
            }

            @Override
            public void onError(int code, String message, Object result, Throwable throwable) {
                LogUtil.e(WASdkPay.this, "Create order failed: " + code + " - " + message);
                // On failure the server's result is not passed on: the caller gets null, with the
                // code, message and throwable.
                super.onError(code, message, null, throwable);
            }
        }, WASdkPay::answer);
    }

    @Override
    public void initializePayReporter(Context context) {
        // The reports wait in memory (getPayReporterMemoryCache) until the server accepts them.
        LogUtil.d(this, "Pay reporter ready, " + reportCache.size() + " report(s) waiting");
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        // Null and an observer already in the list, compared with equals, are ignored, so no
        // observer hears the same report twice.
        if (observer != null && !reportObservers.contains(observer)) {
            reportObservers.add(observer);
        }
    }

    @Override
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return reportCache;
    }

    /**
     * The bean stays in the memory cache until the server accepted it; with notifyServer false it
     * is only kept there (a later recovery reports it).
     */
    @Override
    public void reportPurchaseResult(final WAPayReportBean bean, boolean notifyServer, final WACallback callback) {
        // The key is the platform order id when it is set, else the WA order id: platformOrderId
        // "P1" gives "P1", while an empty one with orderId "A7" gives "A7". Reporting the same
        // purchase again overwrites the earlier entry.
        final String key = !StringUtil.isEmpty(bean.getPlatformOrderId()) ? bean.getPlatformOrderId() : text(bean.getOrderId());
        // The bean is cached before any request, so both a kept report and a failed one remain in
        // the cache.
        reportCache.put(key, bean);
        if (!notifyServer) {
            LogUtil.d(this, "Pay report kept for later: " + bean);
            return;
        }
        // extVerifyInfo is an optional extra; whatever object it is goes out as its toString, or
        // "" when it is absent.
        Object extVerifyInfo = bean.getExtra("extVerifyInfo");
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        // the purchase's user in place of the session's
        data.put("userId", text(bean.getUserId()));
        data.put("serverId", text(bean.getServerId()));
        data.put("gameUserId", text(bean.getGameUserId()));
        data.put("orderId", text(bean.getOrderId()));
        data.put("platform", text(bean.getPlatform()));
        data.put("platformOrderId", text(bean.getPlatformOrderId()));
        data.put("platformPayToken", text(bean.getPlatformPayToken()));
        data.put("channelProductId", text(bean.getChannelProductId()));
        data.put("productName", text(bean.getProductName()));
        // Amounts, the coin amount and the status go in as numbers, not through text.
        data.put("defaultAmountMicros", bean.getDefaultAmountMicros());
        data.put("priceAmountMicros", bean.getPriceAmountMicros());
        data.put("defaultCurrency", text(bean.getDefaultCurrency()));
        data.put("virtualCoinAmount", bean.getVirtualCoinAmount());
        data.put("virtualCurrency", text(bean.getVirtualCurrency()));
        data.put("orderStatus", bean.getOrderStatus());
        data.put("extVerifyInfo", extVerifyInfo == null ? "" : extVerifyInfo.toString());
        WASdkLogin.getInstance().sessionRequest("/v1/pay/report.do", data, new WACallbackWrapper<WAResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                // optInt gives 0 when the server sends no noPostEvent, and the bean is left
                // untouched when there is no data at all.
                if (result.getData() != null) {
                    bean.setNoPostEvent(((JSONObject) result.getData()).optInt("noPostEvent"));
                }
                // The entry is removed only here, on acceptance; in onError it stays in the cache.
                reportCache.remove(key);
                LogUtil.d(WASdkPay.this, "Pay report accepted: " + bean);
                WAPayReportResult reportResult = new WAPayReportResult(code, message, bean);
                // Observers hear the result before the caller's callback, both here and in
                // onError.
                notifyObservers(reportResult);
                super.onSuccess(code, message, reportResult);
            }

            @Override
            public void onError(int code, String message, WAResult result, Throwable throwable) {
                LogUtil.e(WASdkPay.this, "Pay report failed: " + code + " - " + message + " " + bean);
                // A failed report still carries the bean, so observers and the caller can tell
                // which purchase failed.
                WAPayReportResult reportResult = new WAPayReportResult(code, message, bean);
                notifyObservers(reportResult);
                super.onError(code, message, reportResult, throwable);
            }
        }, WASdkPay::answer);
    }

    private void notifyObservers(WAPayReportResult result) {
        // Runs on whichever thread delivers the server answer; each observer is called in
        // registration order.
        for (WAPayReportObserver observer : reportObservers) {
            observer.onPayReportResult(result);
        }
    }

    /** A session answer's data as the server's WAResult, which the callbacks above read. */
    private static WAResult answer(JSONObject data) {
        // Every session answer becomes a CODE_SUCCESS WAResult with the JSON as its data; the
        // casts in createOrder and the getData reads in reportPurchaseResult rely on this shape.
        return new WAResult<>(WACallback.CODE_SUCCESS, "success", data);
    }

    private static String text(String s) {
        // Keeps nulls out of the request maps.
        return s == null ? "" : s;
    }
}
