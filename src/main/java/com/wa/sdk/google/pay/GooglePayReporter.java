/*
 * Reports Google Play in-app purchases to the WA pay component and consumes them on Google's side,
 * including purchases left unconsumed by an earlier session. init must run first: it looks up the
 * pay component, registers the report and user observers and sets initialized, which
 * reportPurchase checks. Two recovery paths feed the same machinery: queryUnconsumedPurchases
 * re-reports or rebuilds reports for unconsumed purchases, and syncFinishedProducts asks the
 * server which product IDs to consume. Consumption runs one purchase at a time through
 * pendingPurchases and the consuming flag, shared with ConsumeListener, which advances the queue
 * and calls trackPurchaseEvent to read the matching entry from reportBeans.
 */
package com.wa.sdk.google.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GooglePayConstants;
import com.wa.sdk.gg.GoogleSdkInfo;
import com.wa.sdk.gg.LastOrderFetcher;
import com.wa.sdk.gg.LastOrderResult;
import com.wa.sdk.gg.PayUtil;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports Google purchases to the WA pay component and consumes purchased products.
 */
public class GooglePayReporter {

    /**
     * Held weakly so the singleton does not pin a Context; the tracking methods check get() for
     * null before use.
     */
    private WeakReference<Context> contextRef;
    private WASharedPrefHelper prefHelper;

    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    private static GooglePayReporter instance;

    /**
     * FIFO queue of purchases waiting to be consumed; only the head is taken, and only while no
     * other consume call is in flight.
     */
    private final Deque<Purchase> pendingPurchases = new ArrayDeque<>();

    /**
     * Stays null when the component factory returns nothing, in which case reportPurchaseResult
     * reports error 400 to the callback instead of reporting.
     */
    private WAIPay payComponent;

    /**
     * Report beans keyed by Google order ID; trackPurchaseEvent reads an entry after a successful
     * consume and always removes it, so each order is tracked at most once.
     */
    final Map<String, WAPayReportBean> reportBeans = new HashMap<>();

    /**
     * True from the moment consumeAsync is issued until ConsumeListener clears it; while true,
     * consumeNextPurchase returns without doing anything.
     */
    boolean consuming = false;

    /**
     * Set by the first init call even if no pay component was found; reportPurchase throws
     * IllegalStateException while it is false.
     */
    public boolean initialized = false;

    private final WAUserObserver userObserver = new UserObserver(this);

    private WAPayReportObserver payReportObserver = new PayReportObserver(this);

    private GooglePayReporter() {
    }

    /**
     * Takes the class lock on every call, so concurrent first calls still produce a single
     * instance.
     */
    public static GooglePayReporter getInstance() {
        synchronized (GooglePayReporter.class) {
            if (instance == null) {
                instance = new GooglePayReporter();
            }
        }

        return instance;
    }

    /**
     * Safe to call repeatedly: after the first call it only replaces contextRef when the old
     * Context has been collected, so observers are registered once.
     */
    public void init(Context context) {
        // The preference helper is built from the application Context, so it is created even on
        // repeat calls and never holds the passed Context.
        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }

        if (initialized) {
            // 只更新WeakReference
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<>(context);
            }
            return;
        }

        contextRef = new WeakReference<>(context);

        // The pay component must exist before the report observer can be registered; without it
        // purchase reports go nowhere.
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (payComponent != null) {
            payComponent.initializePayReporter(context);
            payComponent.registerReportPurchaseObserver(payReportObserver);
        }

        initialized = true;

        WAIUser userComponent = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (userComponent != null) {
            userComponent.registerUserObserver(userObserver);
        }
    }

    /**
     * Requires GoogleIab to already hold a billing client; with none it logs and returns, and the
     * query result arrives later on the billing callback.
     */
    public void queryUnconsumedPurchases() {
        BillingClient billingClient = GoogleIab.getInstance().getBillingClient();
        if (billingClient == null) {
            LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "query unconsumed purchases error, billing client is null.");
            return;
        }

        LogUtil.d(GooglePayConstants.TAG, "GooglePay Reporter", "start query unconsumed purchases ...");
        QueryPurchasesParams qPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(qPurchasesParams, (billingResult, purchases) -> onUnconsumedPurchasesResult(billingClient, billingResult, purchases));
    }

    /**
     * Builds a lookup of cached GOOGLE report beans with status 1 keyed by Google order ID, then
     * handles each unconsumed purchase. Pending purchases are skipped. A purchase with a cached
     * bean carrying a WA order ID is reported again; otherwise, if a user ID is known, its price
     * is fetched and the last order is looked up to rebuild the report. For example, an unconsumed
     * purchase with order ID "G1" whose cached bean has WA order "W9" is re-reported directly,
     * with no product query.
     */
    private void onUnconsumedPurchasesResult(BillingClient billingClient, BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.d(GooglePayConstants.TAG, "GooglePay Reporter", "query unconsumed purchases success, unconsumed size: " + purchases.size());
            if (!purchases.isEmpty()) {
                Map<String, WAPayReportBean> cacheMap = new HashMap<>();
                Map<String, WAPayReportBean> reporterCache = payComponent.getPayReporterMemoryCache();
                for (WAPayReportBean tmpBean : reporterCache.values()) {
                    String orderToken = tmpBean.getPlatformOrderId();
                    int status = tmpBean.getOrderStatus();
                    // Only beans from the GOOGLE platform, in status 1 and with a non-empty
                    // platform order ID can be matched to a purchase.
                    if ("GOOGLE".equals(tmpBean.getPlatform()) && (status == 1) && !TextUtils.isEmpty(orderToken)) {
                        cacheMap.put(orderToken, tmpBean);
                    }
                }

                for (Purchase purchase : purchases) {
                    String token = purchase.getOrderId();
                    WAPayReportBean reportBean = cacheMap.get(token);

                    // 忽略Pending状态的订单, 等待流程恢复
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        LogUtil.w(GooglePayConstants.TAG, "忽略未消耗的Pending订单, OriginalJson："+purchase.getOriginalJson());
                        continue;
                    }

                    // A missing bean, or a bean without a WA order ID, means the server side order
                    // must be recovered before reporting.
                    if (reportBean == null || TextUtils.isEmpty(reportBean.getOrderId())) {
                        String userId;
                        AccountIdentifiers ai = purchase.getAccountIdentifiers();
                        userId = WASdkProperties.getInstance().getUserId();
                        // When the purchase carries an account identifier, the encrypted form of
                        // ai.getObfuscatedAccountId() replaces the SDK user ID for the check below.
                        if (ai != null && !StringUtil.isEmpty(ai.getObfuscatedAccountId())) {
                            userId = PayUtil.encryptUserId("YOUR_ACCOUNT_ID_KEY", ai.getObfuscatedAccountId());
                        }

                        // An empty user ID or "-1" counts as no logged-in user, so the purchase is
                        // left unconsumed for a later run.
                        if (!TextUtils.isEmpty(userId) && !"-1".equals(userId)) {
                            queryProductDetailsForPurchase(purchase, billingClient);
                        } else {
                            LogUtil.w(GooglePayConstants.TAG, "缺少userId，跳过获取最近订单后续过程");
                        }
                    } else {
                        // Re-reports the cached bean and asks the pay component to notify the
                        // server.
                        GooglePayReporter.getInstance().reportPurchaseResult(reportBean, true, null);
                    }
                }
            }
        } else {
            LogUtil.e(GooglePayConstants.TAG, "未消耗查询失败: " + billingResult.getDebugMessage());
        }
    }

    /**
     * 拉取服务端已完成的商品列表，手动消耗其中未消耗的订单
     */
    public void syncFinishedProducts() {
        // TreeMap keeps the request parameters ordered by key.
        Map<String, String> params = new TreeMap<>();
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String appId = WASdkProperties.getInstance().getSdkAppId();
        String userId = WASdkProperties.getInstance().getUserId();

        String sign = "";
        String sdkVer = GoogleSdkInfo.version;
        String key = appId + WASdkProperties.getInstance().getSdkAppKey();
        // The signature input concatenates app ID plus app key, client ID, SDK version, the
        // platform literals, OS, user ID and "GOOGLE" in a fixed order, so any change to the sent
        // values must be mirrored here. If MD5 is unavailable the sign stays empty and the request
        // is still sent.
        String finalSign = key + clientId + sdkVer + "android" + os + "android" + "android" + userId + "GOOGLE";
        try {
            sign = WAUtil.getMD5Hex(finalSign);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "手动消耗sign异常：" + LogUtil.getStackTrace(e));
        }
        params.put("sdkVer", sdkVer);
        params.put("sdkType", "android");
        params.put("os", os);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", clientId);
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("platform", "GOOGLE");
        params.put("osign", sign);
        try {
            String server = WASdkProperties.getInstance().getSdkRequestBaseUrl();
            // The POST runs synchronously and returns its result, so this method blocks its caller
            // for the whole request.
            HttpResult result = HttpRequest.httpPostRequest(GooglePayConstants.TAG, server + "/v1/pay/get_finish_products.do", params);
            if (HttpURLConnection.HTTP_OK == result.getResponseCode()) {
                String resp = (String) result.getResponseData();
                JSONObject jsonObject = new JSONObject(resp);
                int code = jsonObject.optInt("code");
                if (code == 200) {
                    // A missing or zero time means the server has nothing to consume, so the
                    // method stops without touching stored state.
                    long time = jsonObject.has("time") ? jsonObject.optLong("time") : 0;
                    if (time == 0) {
                        return;
                    }
                    String lastConsumePrefKey = "last_consume_time_" + userId;
                    Context context = contextRef.get();
                    WASharedPrefHelper wpf = WASharedPrefHelper.newInstance(context.getApplicationContext(), "hand_consume_config");
                    long lastConsumeTime = wpf.getLong(lastConsumePrefKey, 0);
                    // 每个userId保存本地消耗商品的时间戳
                    if (lastConsumeTime != time) {
                        // The timestamp is stored before the list is read, so a missing or empty
                        // list still marks this version as handled.
                        wpf.saveLong(lastConsumePrefKey, time);
                        JSONArray productIdsJsonArray = jsonObject.optJSONArray("productIds");
                        if (productIdsJsonArray == null) {
                            return;
                        }
                        List<String> productIds = new ArrayList<>();
                        // 收到列表后查询未消耗订单，消耗其中商品id在列表中的订单
                        if (productIdsJsonArray.length() > 0) {
                            for (int i = 0; i < productIdsJsonArray.length(); i++) {
                                productIds.add(productIdsJsonArray.getString(i));
                            }
                            LogUtil.d(GooglePayConstants.TAG, "开始手动消耗商品：" + productIds);
                            consumeListedProducts(productIds);
                        }
                    }
                } else {
                    LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "手动消耗请求错误:" + code);
                }
            } else {
                LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "手动消耗请求错误：" + result.getResponseCode());
            }
        } catch (Exception e) {
            // Catches network, JSON and other runtime failures alike, so a failed sync only logs
            // and leaves stored timestamps as they are.
            LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "手动消耗过程发生异常：" + LogUtil.getStackTrace(e));
        }
    }


    /**
     * Queries all in-app purchases still owned on the device and consumes those whose product is
     * in the given list; null or empty lists do nothing.
     */
    private void consumeListedProducts(List<String> needConsumeProductIds) {
        if (needConsumeProductIds == null || needConsumeProductIds.size() == 0) {
            return;
        }
        QueryPurchasesParams qPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        GoogleIab.getInstance().getBillingClient().queryPurchasesAsync(qPurchasesParams, (billingResult, purchaseList) -> onListedPurchasesResult(needConsumeProductIds, billingResult, purchaseList));
    }

    /**
     * Only the first product of each purchase is compared; matches are queued for consumption and
     * tracked, all other purchases are left untouched. A failed or empty query does nothing.
     */
    private void onListedPurchasesResult(List<String> needConsumeProductIds, BillingResult billingResult, List<Purchase> purchaseList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchaseList.isEmpty()) {
            for (Purchase purchase : purchaseList) {
                String productId = purchase.getProducts().get(0);
                if (needConsumeProductIds.contains(productId)) {
                    enqueuePurchase(purchase);
                    // 埋点
                    trackSelfHandTransaction(purchase);
                }
            }
        }
    }

    /**
     * Sends a WINGA channel event with user, server and product IDs for each purchase consumed
     * through the server list; nothing is sent once the Context is gone.
     */
    private void trackSelfHandTransaction(Purchase purchase) {
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();
        String productId = purchase.getProducts().get(0);
        final Map<String, Object> defaultEventValues = new HashMap<>();
        defaultEventValues.put("userId", userId);
        defaultEventValues.put("serverId", serverId);
        defaultEventValues.put("iapId", productId);
        Context context = contextRef.get();
        if (context != null) {
            WATrackProxy.trackEvent(
                    context,
                    new WAEvent.Builder()
                            .setChannelEventName("WINGA", "iap_self_hand_transaction_event ")
                            .setDefaultEventValues(defaultEventValues)
                            .build()
            );
        }
    }

    /**
     * Looks up the in-app details of the purchase's first product to learn its price; the result
     * continues in onProductDetailsResult on the billing callback.
     */
    public void queryProductDetailsForPurchase(Purchase purchases, BillingClient billingClient) {
        String productId = purchases.getProducts().get(0);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) ->
                        onProductDetailsResult(purchases, billingResult, productDetailsList)
        );
    }

    /**
     * Uses only the first returned product; when it has no one-time offer the price stays 0 and
     * the report still proceeds. The last-order lookup runs as a WAExecutor task, not on the
     * billing callback. A failed or empty query drops the purchase silently.
     */
    private static void onProductDetailsResult(Purchase purchases, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
            ProductDetails productDetails = productDetailsList.get(0);
            long priceAmountMicros = 0;
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                priceAmountMicros = offer.getPriceAmountMicros();
            } else {
                LogUtil.e(GooglePayConstants.TAG, "OneTimePurchaseOfferDetails 为空，商品：" + productDetails.getProductId());
            }
            final long priceAmountMicrosTmp = priceAmountMicros;
            WAExecutor.getInstance().addExecTask(() -> reportLastOrder(purchases, priceAmountMicrosTmp));
        }
    }

    /**
     * Asks LastOrderFetcher for the last order matching the purchase and branches on its code.
     * With 200 the report is rebuilt from the returned order, carrying the encrypted account user
     * ID and the googleAbnormal marker. With 4074 a report with an empty WA order ID, zero amounts
     * and the channel product ID is sent. Any other code only logs. Both reports are posted to the
     * main thread.
     */
    private static void reportLastOrder(Purchase purchases, long priceAmountMicros) {
        LastOrderFetcher fetcher = new LastOrderFetcher();
        LastOrderResult result = fetcher.fetchLastOrder(purchases);
        if (result.getCode() == 200) {
            String userId = WASdkProperties.getInstance().getUserId();
            // 重新赋值 userId
            AccountIdentifiers ai = purchases.getAccountIdentifiers();
            if (ai != null && !StringUtil.isEmpty(ai.getObfuscatedAccountId())) {
                userId = PayUtil.encryptUserId("YOUR_ACCOUNT_ID_KEY", ai.getObfuscatedAccountId());
            }
            // Amounts, currency and order ID come from the server result, while the price in
            // micros comes from the product details query.
            WAPayReportBean bean = new WAPayReportBean("GOOGLE",
                    userId,
                    result.getServerId(),
                    result.getOrderId(),
                    result.getDefaultAmountMicros(),
                    priceAmountMicros,
                    result.getVirtualCoinAmount(),
                    result.getVirtualCurrency(),
                    1);
            bean.setPlatformOrderId(purchases.getOrderId()); // google 订单号
            bean.setPlatformPayToken(purchases.getPurchaseToken()); // purchasesToken
            bean.setGameUserId(result.getGameUserId());
            bean.putExtra("extra_google_purchase", purchases);
            bean.setProductName(result.getProductName());
            bean.setDefaultCurrency(result.getDefaultCurrency());
            try {
                JSONObject extVerifyInfo = new JSONObject();
                extVerifyInfo.putOpt("purchaseData", purchases.getOriginalJson()); // 原始订单信息
                extVerifyInfo.putOpt("dataSignature", purchases.getSignature()); // 订单签名信息
                extVerifyInfo.putOpt("googleAbnormal", "1"); // 标记为异常订单
                bean.putExtra("extVerifyInfo", extVerifyInfo.toString());
            } catch (JSONException e) {
                LogUtil.e(GooglePayConstants.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }

            // Reporting is handed to the main looper, so reportPurchaseResult always runs on the
            // main thread on this path.
            Handler uiHandler = new Handler(Looper.getMainLooper()); // 主线程
            uiHandler.post(() -> {
                reportAsPaid(bean);
            });
        } else if (result.getCode() == 4074) {
            // 查询不到最近一笔订单，开始兑换码流程
            String serverId = WASdkProperties.getInstance().getServerId();
            String userId = WASdkProperties.getInstance().getUserId();
            String productId = purchases.getProducts().get(0);

            // Unlike the 200 branch, this bean uses the SDK user and server IDs and carries no WA
            // order ID, amounts or virtual currency.
            WAPayReportBean bean = new WAPayReportBean("GOOGLE",
                    userId,
                    serverId,
                    "",
                    0,
                    priceAmountMicros,
                    0,
                    "",
                    1);
            bean.setPlatformOrderId(purchases.getOrderId()); // google 订单号
            bean.setPlatformPayToken(purchases.getPurchaseToken()); // purchasesToken
            // The game user ID comes from SDK properties because no server order exists on this
            // path.
            bean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
            bean.putExtra("extra_google_purchase", purchases);
            bean.setProductName(result.getProductName());
            bean.setDefaultCurrency(result.getDefaultCurrency());
            // The channel product ID is set only on this path, so the report can identify what was
            // bought without a WA order.
            bean.setChannelProductId(productId);
            try {
                JSONObject extVerifyInfo = new JSONObject();
                extVerifyInfo.putOpt("purchaseData", purchases.getOriginalJson()); // 原始订单信息
                extVerifyInfo.putOpt("dataSignature", purchases.getSignature()); // 订单签名信息
                bean.putExtra("extVerifyInfo", extVerifyInfo.toString());
            } catch (JSONException e) {
                LogUtil.e(GooglePayConstants.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }

            LogUtil.d(GooglePayConstants.TAG, "查询不到最近一笔订单，开始兑换码流程:" + bean);
            Handler uiHandler = new Handler(Looper.getMainLooper()); // 主线程
            uiHandler.post(() -> {
                reportPaid(bean);
            });

        } else {
            LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "获取最后一笔订单异常：" + result.getMessage());
        }
    }

    /**
     * Forces status 1 and reports with server notification.
     */
    private static void reportPaid(WAPayReportBean bean) {
        bean.setOrderStatus(1);
        GooglePayReporter.getInstance().reportPurchaseResult(bean, true, null);
    }

    /**
     * Same steps as reportPaid: forces status 1 and reports with server notification.
     */
    private static void reportAsPaid(WAPayReportBean bean) {
        bean.setOrderStatus(1);
        getInstance().reportPurchaseResult(bean, true, null);
    }

    /**
     * Null purchases are ignored; otherwise the purchase is appended and consumption is attempted
     * right away.
     */
    protected void enqueuePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        pendingPurchases.offerLast(purchase);
        consumeNextPurchase();
    }

    /**
     * Consumes at most one purchase per call. It returns early while a consume is in flight, when
     * the queue is empty, or when billing is not connected; ConsumeListener calls it again after
     * each result to drain the rest.
     */
    final void consumeNextPurchase() {
        // Wait 1 consume operation complete each time.
        if (consuming) {
            return;
        }

        if (pendingPurchases.isEmpty()) {
            return;
        }

        Purchase purchase = pendingPurchases.pollFirst();
        if (purchase == null) {
            return;
        }

        if (!GoogleIab.getInstance().isBillingConnected()) {
            return;
        }

        // Set before the async call so that enqueues arriving meanwhile only queue their purchase;
        // ConsumeListener clears it.
        consuming = true;

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        GoogleIab.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeListener(this, purchase, consumeParams));
    }

    /**
     * Sends the ghw_payment event for a consumed purchase using the report bean stored under its
     * Google order ID. No bean means no event, and a bean with NoPostEvent equal to 1 is skipped.
     * The currency amount is converted from the bean's default micros and the WINGA channel is
     * disabled for this event. The finally block removes the bean in every case, so a repeated
     * consume result cannot track the order twice.
     */
    final void trackPurchaseEvent(Purchase purchase) {
        String productId;
        String productName;
        String eventName = "ghw_payment";
        float amount;
        int iapAmount = 1;
        String transactionId;
        long virtualAmount;
        String virtualCurrency;
        String currency;
        String userId;
        String serverId;

        WAPayReportBean reportBean = reportBeans.get(purchase.getOrderId());
        if (reportBean == null) {
            reportBeans.remove(purchase.getOrderId());
            return;
        }

        try {
            if(reportBean.getNoPostEvent() == 1){
                LogUtil.w(GooglePayConstants.TAG, "NoPostEvent为 1 不上报 ghw_payment" );
                return;
            }

            userId = reportBean.getUserId();
            serverId = reportBean.getServerId();
            transactionId = reportBean.getOrderId();
            currency = reportBean.getDefaultCurrency();
            amount = WAUtil.microsToDollar(reportBean.getDefaultAmountMicros());
            virtualAmount = reportBean.getVirtualCoinAmount();
            virtualCurrency = reportBean.getVirtualCurrency();
            // The product ID comes from the Google purchase, not from the bean.
            productId = purchase.getProducts().get(0);
            productName = reportBean.getProductName();

            final Map<String, Object> values = new HashMap<>();
            values.put("userId", userId);
            values.put("serverId", serverId);
            values.put("transactionId", transactionId); // 对应充值订单号
            values.put("paymentType", "GOOGLE");
            values.put("currencyType", currency);
            values.put("currencyAmount", amount);
            values.put("virtualCoinAmount", virtualAmount);
            values.put("virtualCurrency", virtualCurrency);
            values.put("iapId", productId);
            values.put("iapName", productName);
            values.put("iapAmount", iapAmount);
            values.put("level", WASdkProperties.getInstance().getLevel());

            // When the Context has been collected the event is dropped, but the bean is still
            // removed in the finally block.
            Context context = contextRef.get();
            if (context != null) {
                WATrackProxy.trackEvent(
                        context,
                        new WAEvent.Builder()
                                .setDefaultEventName(eventName)
                                .setDefaultValue(amount)
                                .setDefaultEventValues(values)
                                .disableChannel("WINGA")
                                .build()
                );
            }
        } catch (Exception e) {
            LogUtil.e(GooglePayConstants.TAG, "GooglePay Reporter", "事件采集异常：" + LogUtil.getStackTrace(e));
        } finally {
            reportBeans.remove(purchase.getOrderId());
        }
    }


    /**
     * Forwards to the pay component; without one the callback, if any, gets error 400 and nothing
     * is reported.
     */
    public void reportPurchaseResult(WAPayReportBean bean, final boolean notifyServer, WACallback callback) {
        if (payComponent == null) {
            if (null != callback) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
            return;
        }

        payComponent.reportPurchaseResult(bean, notifyServer, callback);
    }

    /**
     * Builds a report bean for a purchase flow result and reports it. The status is mapped from
     * the result code through WAPayReportResult.fromPayStatus. purchase may be null, in which case
     * no token or purchase data is attached. Calling it before init throws.
     */
    void reportPurchase(String oid, String transactionId, String tracking, final Purchase purchase, final WAPurchaseResult purchaseResult, final boolean notifyServer, final WACallback callback) {
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        int payStatus = WAPayReportResult.fromPayStatus(purchaseResult.getCode());

        final WAPayReportBean payReportBean = new WAPayReportBean(
                "GOOGLE",
                oid,
                transactionId,
                tracking,
                purchaseResult.getDefaultAmountMicro(),
                purchaseResult.getPriceAmountMicros(),
                purchaseResult.getVirtualCoinAmount(),
                purchaseResult.getVirtualCurrency(),
                payStatus
        );

        payReportBean.setPlatformOrderId(purchaseResult.getPlatformOrderId());

        if (purchase != null) {
            payReportBean.setPlatformPayToken(purchase.getPurchaseToken());
        }

        // Create Extension Info.
        try {
            JSONObject jsonObject = new JSONObject();
            if (purchase != null) {
                jsonObject.putOpt("purchaseData", purchase.getOriginalJson());
                jsonObject.putOpt("dataSignature", purchase.getSignature());
            }
            int purchaseState = purchaseResult.getBillingPurchaseState();
            int responseCode = purchaseResult.getBillingResponseCode();

            // A state or response code of -8888 is left out of the extension info.
            if (purchaseState != -8888) {
                jsonObject.putOpt("clientPurchaseState", purchaseState);
            }

            if (responseCode != -8888) {
                jsonObject.putOpt("billingResponseCode", responseCode);
                String debugMsg = purchaseResult.getBillingDebugMessage();
                // The debug message is cut to its first 100 characters; a 250 character message
                // sends characters 0 to 99, a 40 character one is sent whole.
                jsonObject.putOpt("billingDebugMessage", debugMsg.substring(0, Math.min(debugMsg.length(), 100)));
            }

            // The extension info is attached only when it has at least one field, which can be
            // empty when purchase is null and both codes are -8888.
            if (jsonObject.length() != 0) {
                payReportBean.putExtra("extVerifyInfo", jsonObject.toString());
            }
        } catch (JSONException e) {
            LogUtil.e(GooglePayConstants.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
        }

        payReportBean.setDefaultCurrency(purchaseResult.getDefaultCurrency());
        payReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        // 把原始的google支付数据保存 方便某些情况重新上报
        payReportBean.putExtra("extra_google_purchase", purchase);
        // 开始支付上报
        reportPurchaseResult(payReportBean, notifyServer, callback);
    }

}
