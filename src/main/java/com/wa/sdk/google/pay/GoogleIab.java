package com.wa.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GooglePayConstants;
import com.wa.sdk.gg.LastOrderFetcher;
import com.wa.sdk.gg.LastOrderResult;
import com.wa.sdk.gg.PayUtil;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play兑换接口（IAB:in app billing）
 * 手动调用init()方法
 */
public class GoogleIab implements LogUtil.LoggerInterface {

    private static GoogleIab instance;
    private BillingClient billingClient;
    private PurchasesListener purchaseListener;
    WAIPay payChannel;

    private WASharedPrefHelper prefHelper;

    private final OrderDelayHandler delayHandler = new OrderDelayHandler(this);
    private boolean orderDelayActive = false;
    private static final int MSG_ORDER_DELAY_END = 256;

    /**
     * 连接完成&IAP产品一次性查询
     */
    private final Object lock = new Object();
    private final List<WASdkPayChannel> channels = new ArrayList<>();
    private final SortedMap<String, SkuDetail> skuDetailCache = new TreeMap<>();
    private final SortedMap<String, ProductDetails> productDetailsCache = new TreeMap<>();
    private Map<String, String> channelProductIds = new HashMap<>();

    int queryRetryCount = 0;
    private final int failState = -1;
    private final int pendingState = 1;
    boolean productsReady = false;

    private GoogleIab() {
    }

    private boolean checkProductDetailsSupport() {
        if (billingClient == null) return false;
        BillingResult billingResult = billingClient.isFeatureSupported("fff");
        int code = billingResult.getResponseCode();
        boolean result = code == BillingClient.BillingResponseCode.OK;
        String msg = "ProductDetail API Support：" + code + " [ok is 0]   " + billingResult.getDebugMessage();
        if (result) {
            Log.v(GooglePayConstants.TAG, msg);
        } else {
            Log.w(GooglePayConstants.TAG, msg);
        }
        return result;
    }

    public boolean isBillingConnected() {
        boolean result = billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
        LogUtil.v(this, "isBillingConnect state:" + (billingClient == null ? "null" : billingClient.getConnectionState()));
        return result;
    }

    @Override
    public String getLogSource() {
        return "GoogleIab";
    }

    @Override
    public String getLogTag() {
        return GooglePayConstants.TAG;
    }

    /**
     * 设置兑换延迟
     */
    private void startOrderDelay() {
        orderDelayActive = true;
        if (delayHandler.hasMessages(MSG_ORDER_DELAY_END)) return;
        int checkDelay = prefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
        delayHandler.sendEmptyMessageDelayed(MSG_ORDER_DELAY_END, checkDelay);
    }

    final void endOrderDelay() {
        orderDelayActive = false;
    }

    /**
     * 由渠道配置和已查询的商品信息构建产品列表
     */
    private Map<String, WAChannelProduct> buildChannelProducts() {
        Map<String, WAChannelProduct> result = new HashMap<>();
        if (channels.isEmpty() || skuDetailCache.isEmpty()) return result;
        synchronized (lock) {
            for (WASdkPayChannel channel : channels) {
                String channelProductId = channel.getChannelProductId();
                SkuDetail detail;
                synchronized (skuDetailCache) {
                    detail = skuDetailCache.get(channelProductId);
                }
                if (detail == null) continue;

                String productId = channel.getWaProductId();

                WAChannelProduct product = new WAChannelProduct();
                product.setSku(productId);
                product.setChannel("GOOGLE");
                product.setPrice(detail.getPrice());
                product.setPriceCurrencyCode(detail.getPriceCurrencyCode());
                if (detail.getPriceAmountMicros() != 0) {
                    product.setPriceAmount(detail.getPriceAmountMicros() / 1e6);
                }

                result.put(productId, product);
            }
        }
        return result;
    }

    /**
     * 处理IAb兑换接口返回的信息
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * 初始化BillingClient
     *
     * @param context 上下文对象
     */
    private void initBillingClient(Context context) {
        LogUtil.d(this, "Billing 开始初始化..." + billingClient + "..." + purchaseListener);
        if (billingClient != null) {
            billingClient.endConnection();
        }
        purchaseListener = null;
        billingClient = null;
        purchaseListener = new PurchasesListener();
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchaseListener).build();
    }

    public static synchronized GoogleIab getInstance() {
        if (instance == null) {
            instance = new GoogleIab();
        }
        return instance;
    }

    /**
     * 开始连接Billing
     *
     * @param context  上下文
     * @param callback 回调
     */
    private void connectBilling(final Context context, final WACallback callback) {
        LogUtil.d(this, "Billing 开始连接..." + billingClient);
        if (billingClient == null) {
            initBillingClient(context);
        }
        billingClient.startConnection(new ConnectionListener(callback));
    }

    /**
     * 初始化WA SDK 谷歌支付
     *
     * @param context 上下文
     */
    public void init(final Context context, final WACallback callback) {
        payChannel = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }
        GooglePayReporter.getInstance().init(context);
        initBillingClient(context);
        connectBilling(context, new ConnectCallback(this, callback));
    }

    /**
     * 执行谷歌兑换
     *
     * @param activity 执行兑换的Activity
     * @param skuId    兑换的产品ID 这是WA SDK的
     * @param sku      兑换的Google Play SKU信息
     */
    final void launchBillingFlow(Activity activity, String skuId, SkuDetail sku, String extInfo, WACallback callback) {
        String orderId = sku.getOrderId();
        String payload = buildPayload(WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), sku);
        LogUtil.d(this, "开始调起谷歌支付，消息荷载Payload: " + payload);
        purchaseListener.setPendingOrder(skuId, sku, payload, extInfo, callback);
        String hashedUserId = PayUtil.hash("YOUR_ACCOUNT_ID_KEY", WASdkProperties.getInstance().getUserId());
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        ProductDetails productDetails = productDetailsCache.get(sku.getProductId());
        productList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
        );
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(hashedUserId).setObfuscatedProfileId(orderId).setProductDetailsParamsList(productList).build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * 判断设备上Play Services是否可用
     *
     * @param context 上下文
     * @return true - 可用，false - 不可用
     */
    public boolean isPlayServicesAvailable(Context context) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * 谷歌支付
     *
     * @param activity 当前activity界面
     * @param skuId    WA 官网定义的产品ID
     * @param extInfo  游戏支付扩展信息
     * @param callback 支付结果的回调
     */
    public void purchase(final Activity activity, final String skuId, final String extInfo, final WACallback callback) {
        if (!isBillingConnected()) {
            connectBilling(activity, new BillingInitCallback(this, activity, skuId, extInfo, callback));
            return;
        }

        // channelProductId from WA sdk cache, WA sku's channelProductId
        if (channelProductIds == null || channelProductIds.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }
            PayLogger.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from sample-sdk server");
            LogUtil.e(this, "sdk product cache is empty!");
            return;
        }

        String channelProductId = channelProductIds.get(skuId);
        if (StringUtil.isEmpty(channelProductId)) {
            if (callback != null) {
                callback.onError(400, "sku dose not exists", null, null);
            }
            PayLogger.log("Purchase", "Product dose not exists: product id(" + skuId + ") not found on SAMPLESDK web console");
            LogUtil.e(this, "waProductI: " + skuId + " not found channelProductId");
            return;
        }

        SkuDetail skuDetail = skuDetailCache.get(channelProductId);
        if (skuDetail == null) {
            queryProductAsync(channelProductId, new PurchaseAfterQuery(this, callback, channelProductId, activity, skuId, extInfo));
            return;
        }

        purchaseSku(activity, skuId, skuDetail, extInfo, callback);
    }

    final void purchaseSku(Activity activity, String skuId, SkuDetail skuDetail, String extInfo, WACallback callback) {
        if (orderDelayActive) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }
        startOrderDelay();

        if (GoogleIab.this.payChannel == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
            }
            return;
        }

        Runnable inventory = new InventoryChecker(skuDetail, new PurchaseFlowCallback(this, activity, skuDetail, skuId, extInfo, callback));
        inventory.run();
    }

    /**
     * 清理变量，断开Google连接
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        purchaseListener = null;
        LogUtil.w(this, "Billing 断开连接，重置对象");
    }

    /**
     * 查询失败的错误处理
     *
     * @param billingResult internal result
     * @param detailsList   {@link ProductDetails} list
     */
    private void logQueryFailure(BillingResult billingResult, List<ProductDetails> detailsList) {
        try {
            String desc = "Google Billing QuerySkuDetailsAsync Failure!";
            if (billingResult == null) {
                desc = desc + " billingResult is Null";
            } else {
                desc = desc + " ResponseCode:" + billingResult.getResponseCode() + " DebugMsg:" + billingResult.getDebugMessage();
            }

            if (detailsList == null) {
                desc = desc + " detailsList is Null";
            } else {
                desc = desc + " Size:" + detailsList.size();
            }

            LogUtil.w(this, desc);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(this, e.getMessage());
        }
    }

    /**
     * payload构造
     *
     * @param userId   wa userID
     * @param serverId wa serverID
     * @param sku      Android中称为产品
     * @return payload
     */
    private String buildPayload(String userId, String serverId, SkuDetail sku) {
        String pn = sku.getName();
        if (StringUtil.isEmpty(pn)) {
            pn = sku.getProductId();
        } else {
            // 去掉引号和反斜杠，避免破坏payload的JSON结构
            pn = pn.replaceAll("[^\u0001-\u0127]", "").replaceAll("['\\\\]", "").replaceAll("^\\s+", "").replaceAll("\\s", "-");
            if (StringUtil.isEmpty(pn)) {
                pn = sku.getProductId();
            } else if (pn.length() > 20) {
                pn = pn.substring(0, 20);
            }
        }
        return "{"
                + "'userId':'" + userId + "',"
                + "'serverId':'" + serverId + "',"
                + "'orderId':'" + sku.getOrderId() + "',"
                + "'productId':'" + sku.getProductId() + "',"
                + "'pN':'" + pn + "',"
                + "'priceAmountMicros':" + sku.getDefaultAmountMicros() + ","
                + "'pC':'" + sku.getDefaultCurrency() + "',"
                + "'vA':" + sku.getVirtualCoinAmount() + ","
                + "'vC':'" + sku.getVirtualCurrency() + "',"
                + "'pA':" + sku.getPriceAmountMicros()
                + "}";
    }

    /**
     * 查询商品
     *
     * @param skuIds skuId 集合，一般是 channelSkuIds
     */
    private void queryProductDetails(List<String> skuIds) {
        if (billingClient == null) {
            LogUtil.e(this, "Google BillingClient not setup");
            return;
        }

        if (skuIds == null || skuIds.isEmpty()) {
            LogUtil.e(this, "Google product is empty");
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String skuId : skuIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> handleProductDetailsResult(billingResult, productDetailsList));
    }

    /**
     * 上报支付结果给WA服务器
     *
     * @param userId         用户ID
     * @param serverId       服务器ID
     * @param orderId        订单ID
     * @param purchase       {@link Purchase}
     * @param purchaseResult 支付结果
     */
    private void reportPayResult(String userId, String serverId, String orderId, Purchase purchase, WAPurchaseResult purchaseResult, WACallback callback) {
        LogUtil.d(this, "WAGoogleIab--Report pay result to wa server/" + purchase);
        purchaseResult.setPlatform("GOOGLE");
        GooglePayReporter.getInstance().reportPurchase(userId, serverId, orderId, purchase, purchaseResult, true, new ReportCallback(this, callback, purchaseResult));
    }

    private void cacheProducts(List<SkuDetail> skuDetails, List<ProductDetails> productDetails) {
        if (skuDetails == null || skuDetails.isEmpty() || productDetails == null || productDetails.isEmpty())
            return;

        synchronized (skuDetailCache) {
            skuDetailCache.clear();
            for (SkuDetail skuDetail : skuDetails) {
                skuDetailCache.put(skuDetail.getProductId(), skuDetail);
            }
        }
        synchronized (productDetailsCache) {
            productDetailsCache.clear();
            for (ProductDetails productDetail : productDetails) {
                productDetailsCache.put(productDetail.getProductId(), productDetail);
            }
        }

        productsReady = true;
    }

    public boolean setChannels(List<WASdkPayChannel> inputChannels) {
        if (inputChannels == null || inputChannels.isEmpty()) return false;
        synchronized (lock) {
            channels.clear();
            channels.addAll(inputChannels);
        }

        List<String> productIdsToQuery = new ArrayList<>();
        this.channelProductIds.clear();
        for (WASdkPayChannel channel : inputChannels) {
            String channelProductId = channel.getChannelProductId();
            channelProductIds.put(channel.getWaProductId(), channelProductId);
            if (!productIdsToQuery.contains(channelProductId)) {
                productIdsToQuery.add(channelProductId);
            }
        }
        queryProductDetails(productIdsToQuery);
        return true;
    }

    /**
     * 查询单个产品并缓存
     *
     * @param skuId    渠道产品id
     * @param callback 查询结果回调
     */
    private void queryProductAsync(String skuId, WACallback callback) {
        if (StringUtil.isEmpty(skuId)) {
            if (callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        }

        if (billingClient == null) {
            if (callback != null) {
                callback.onError(400, "Google BillingClient not setup", null, null);
            }
            return;
        }

        LogUtil.d(this, "start query product details async: " + skuId);
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> handleSingleProductResult(callback, billingResult, productDetailsList));
    }

    private void handleSingleProductResult(WACallback callback, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null || productDetailsList.isEmpty()) {
            logQueryFailure(billingResult, productDetailsList);
            if (callback != null) {
                String message = billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")";
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    message = "Please update your Play Store to the latest version.";
                }
                callback.onError(400, "query google product failed：" + message, null, null);
            }
            return;

        }
        SkuDetail result = new SkuDetail();
        ProductDetails productDetails = productDetailsList.get(0);
        result.setProductId(productDetails.getProductId());
        result.setName(productDetails.getName());
        result.setTitle(productDetails.getTitle());
        result.setDescription(productDetails.getDescription());
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        if (offerDetails != null) {
            result.setPrice(offerDetails.getFormattedPrice());
            result.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
            result.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
        } else {
            LogUtil.e(this, "OneTimePurchaseOfferDetails 为空，商品：" + productDetails.getProductId());
        }

        synchronized (skuDetailCache) {
            skuDetailCache.put(result.getProductId(), result);
        }
        synchronized (productDetailsCache) {
            productDetailsCache.put(result.getProductId(), productDetails);
        }

        if (callback != null) {
            callback.onSuccess(200, "Query Sku success", result);
        }
    }

    /**
     * 商品查询结果回调
     *
     * @param billingResult      {@link BillingResult}
     * @param productDetailsList productDetails list
     */
    private void handleProductDetailsResult(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList == null) {
            logQueryFailure(billingResult, productDetailsList);
            PayLogger.log("QueryInventory", "Query inventory failed:" + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            return;
        }

        List<SkuDetail> skuDetails = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            SkuDetail result = new SkuDetail();
            result.setProductId(productDetails.getProductId());
            result.setName(productDetails.getName());
            result.setTitle(productDetails.getTitle());
            result.setDescription(productDetails.getDescription());
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                result.setPrice(offerDetails.getFormattedPrice());
                result.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
                result.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
            } else {
                LogUtil.e(this, "OneTimePurchaseOfferDetails 为空，商品：" + productDetails.getProductId());
            }
            skuDetails.add(result);
        }
        LogUtil.d(this, "GooglePlay: query product details async success, size:" + productDetailsList.size());
        cacheProducts(skuDetails, productDetailsList);
    }

    /**
     * 获取商品
     */
    public void getProducts(WACallback callback) {
        if (callback == null) return;
        Map<String, WAChannelProduct> result = buildChannelProducts();
        if (!productsReady || result.isEmpty()) {
            // 第一次初始化失败，再尝试一次
            ProductsReadyCallback listener = new ProductsReadyCallback(this, callback);
            Timer timer = new Timer();
            timer.schedule(new ProductPollTask(this, listener, timer), 500);
        } else {
            LogUtil.d(this, "get google product success!");
            callback.onSuccess(200, "success", result);
            queryRetryCount = 0;
        }
    }

    /**
     * 支付回调处理
     */
    private final class PurchasesListener implements PurchasesUpdatedListener {

        private String pendingSku;
        private SkuDetail pendingSkuDetail;
        private String pendingPayload;
        private String extInfo;
        private WACallback pendingCallback;

        public void setPendingOrder(String sku, SkuDetail skuDetail, String payload, String extInfo, WACallback callback) {
            this.pendingSku = sku;
            this.pendingSkuDetail = skuDetail;
            this.pendingPayload = payload;
            this.extInfo = extInfo;
            this.pendingCallback = callback;
        }

        /**
         * 支付回调
         *
         * @param billingResult {@link BillingResult}
         * @param purchases     List<{@link Purchase}>
         */
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
            Purchase purchase = null;
            boolean isPending = false;
            WAPurchaseResult purchaseResult = new WAPurchaseResult();
            purchaseResult.setExtInfo(extInfo);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                purchase = (Purchase) purchases.get(0);
                switch (purchase.getPurchaseState()) {
                    case PurchaseState.PENDING:
                        isPending = true;
                        LogUtil.d(GoogleIab.this, "谷歌支付回调，ok-支付中 PurchaseState.PENDING");
                        break;
                    case PurchaseState.PURCHASED:
                        purchaseResult.setCode(200);
                        purchaseResult.setMessage("Pay success.");
                        LogUtil.d(GoogleIab.this, "谷歌支付回调，ok-支付完成:" + purchase);
                        PayLogger.log("Purchase result", "Pay success: " + purchase);
                        break;
                    case PurchaseState.UNSPECIFIED_STATE:
                        purchaseResult.setCode(-510);
                        purchaseResult.setMessage("Pay failed: PurchaseState.UNSPECIFIED_STATE");
                        LogUtil.d(GoogleIab.this, "谷歌支付回调，ok-未注册 PurchaseState.UNSPECIFIED_STATE");
                        PayLogger.log("Purchase result", "Pay error:PurchaseState.UNSPECIFIED_STATE");
                        if (pendingCallback != null)
                            pendingCallback.onError(-506, "item not owned", purchaseResult, null);
                        break;
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases == null) {
                LogUtil.d(GoogleIab.this, "谷歌支付回调，兑换码");
            } else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                // 用户取消支付
                purchaseResult.setCode(-100);
                purchaseResult.setMessage("Pay canceled.");

                LogUtil.d(GoogleIab.this, "谷歌支付回调，用户取消");
                PayLogger.log("Purchase result", "Pay user canceled!");
            } else if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == billingResult.getResponseCode()) {
                // 错误-支付服务不可用
                purchaseResult.setCode(-305);
                purchaseResult.setMessage("Pay error, google billing service unavailable");

                LogUtil.d(GoogleIab.this, "谷歌支付回调，支付服务不可用");
                PayLogger.log("Purchase result", "Pay error: Google billing service unavailable!");
                if (pendingCallback != null) {
                    pendingCallback.onError(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult, null);
                }
            } else if (7 == billingResult.getResponseCode()) {
                // 错误-已拥有该商品-未消耗
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Pay failed: item already owned");

                LogUtil.d(GoogleIab.this, "谷歌支付回调，已拥有该商品-未消耗");
                PayLogger.log("Purchase result", "Pay error: You have owned this sku!");
                if (pendingCallback != null) {
                    pendingCallback.onError(-505, "item already owned", purchaseResult, null);
                }
            } else if (8 == billingResult.getResponseCode()) {
                // 错误-未拥有该商品
                purchaseResult.setCode(-506);
                purchaseResult.setMessage("Pay failed: item not owned");

                LogUtil.d(GoogleIab.this, "谷歌支付回调，错误-未拥有该商品");
                PayLogger.log("Purchase result", "Pay error: You have not owned this sku!");
                if (pendingCallback != null) {
                    pendingCallback.onError(-506, "item not owned", purchaseResult, null);
                }
            } else {
                // 其他错误
                String errorMessage = billingResult.getDebugMessage();
                int code = billingResult.getResponseCode();
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Pay failed:" + code + " - " + errorMessage);

                LogUtil.d(GoogleIab.this, "谷歌支付回调，其他错误：" + code + " - " + errorMessage);
                PayLogger.log("Purchase result", "Pay error: " + errorMessage);
                if (pendingCallback != null) {
                    pendingCallback.onError(400, "Pay error:" + errorMessage, purchaseResult, null);
                }
            }

            purchaseResult.setBillingPurchaseState(-8888);
            purchaseResult.setBillingResponseCode(-8888);
            purchaseResult.setBillingDebugMessage("");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchaseResult.setBillingPurchaseState(purchase != null ? purchase.getPurchaseState() : -88);
            } else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
                purchaseResult.setBillingResponseCode(billingResult.getResponseCode());
                purchaseResult.setBillingDebugMessage(billingResult.getDebugMessage());
            }

            // 上报支付结果的一些判断
            if (isPending) {
                resetOrder("isPending is true , 支付中");
                return;
            }

            if (pendingPayload == null && purchaseResult.getCode() == 200) {
                // 可能是已经在弹了的兑换码--官方回调
                GooglePayReporter.getInstance().queryProductDetailsForPurchase(purchase, billingClient);
                resetOrder("mmDeveloperPayload is null and Result code is success");
                return;
            }

            String payload = pendingPayload;
            if (purchase != null) {
                purchaseResult.setSku(purchase.getProducts().get(0));
                purchaseResult.setWAProductId(pendingSku);
                purchaseResult.setPlatformOrderId(purchase.getOrderId());
            }
            if (pendingSkuDetail != null) {
                purchaseResult.setPriceAmountMicros(pendingSkuDetail.getPriceAmountMicros());
                purchaseResult.setPriceCurrencyCode(pendingSkuDetail.getPriceCurrencyCode());
                purchaseResult.setDefaultAmountMicro(pendingSkuDetail.getDefaultAmountMicros());
                purchaseResult.setDefaultCurrency(pendingSkuDetail.getDefaultCurrency());
            }
            if (payload == null && purchase == null) {
                // 兑换码
                LogUtil.d(GoogleIab.this, "兑换码拦截");
                resetOrder("developerPayload and purchase is null , 兑换码拦截");
                return;
            }

            try {
                if (payload == null) {
                    LogUtil.e(GoogleIab.this, "GoogleIab Error:: developerPayload is NULL");
                    resetOrder("developerPayload is null , 缺少支付信息");
                    return;
                }
                JSONObject payload_info = new JSONObject(payload);
                String userId = payload_info.optString("userId");
                String serverId = payload_info.optString("serverId");
                String orderId = payload_info.optString("orderId");
                long vA = payload_info.optLong("vA");
                String vC = payload_info.optString("vC");

                purchaseResult.setVirtualCoinAmount(vA);
                purchaseResult.setVirtualCurrency(vC);
                purchaseResult.setOrderId(orderId);
                if (purchase != null && purchase.getAccountIdentifiers() != null){
                    String ggId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                    if (!TextUtils.isEmpty(ggId) && !ggId.equals(orderId)) {
                        LogUtil.e("WA_INTERFACE_4.9.0", "onPurchasesUpdated: OrderId is not match, will not report. ggId:"+ggId + ", orderId:" + orderId);
                        return;
                    }
                }
                // 上报支付校验到WA服务器
                reportPayResult(userId, serverId, orderId, purchase, purchaseResult, pendingCallback);

            } catch (JSONException e) {
                LogUtil.e(GoogleIab.this, "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
                if (pendingCallback != null) {
                    pendingCallback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), purchaseResult, e);
                }
            } finally {
                resetOrder("finally");
            }
        }

        private void resetOrder(String msg) {
            LogUtil.d(GoogleIab.this, "PurchasesUpdatedListener 重置订单对象:" + msg);
            pendingSku = null;
            pendingSkuDetail = null;
            pendingPayload = null;
            extInfo = null;
            pendingCallback = null;
        }
    }

    /**
     * 连接结果监听器
     */
    class ConnectionListener implements BillingClientStateListener {

        private final Handler retryHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    retryDelayMs = Math.min(retryDelayMs * 2, TimeUnit.MINUTES.toMillis(10)); // 指数退避策略，但最大10分钟
                    LogUtil.w(GoogleIab.this, "Billing 开始重连，下一次尝试间隔：" + retryDelayMs);
                    if (billingClient != null) {
                        billingClient.startConnection(ConnectionListener.this);
                    }
                }
                return false;
            }
        });
        private WACallback callback;
        private long retryDelayMs = 1000L;

        public ConnectionListener(WACallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBillingServiceDisconnected() {
            PayLogger.log("Initialize", "Google billing service disconnected.");
            LogUtil.w(GoogleIab.this, "Billing 连接断开 state：" + (billingClient == null ? null : billingClient.getConnectionState()) + " [0-断开,1-连接中,2-连接,3-关闭]，延迟重连：" + retryDelayMs);
            retryHandler.removeMessages(100);
            retryHandler.sendEmptyMessageDelayed(100, retryDelayMs);
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            LogUtil.d(GoogleIab.this, "Billing 连接完成：" + billingClient.getConnectionState() + "  [2-已连接]");
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (checkProductDetailsSupport()) {
                    if (callback != null) {
                        callback.onSuccess(200, "Google billing initialized success", null);
                    }
                    PayLogger.log("Initialize", "Google billing initialized success");
                } else {
                    if (callback != null) {
                        callback.onError(400, "Google Billing not support ProductDetails API,please update Play Store.", null, null);
                    }
                    PayLogger.log("Initialize", "Google Billing not support ProductDetails API");
                }
            } else {
                int error = 400;
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        error = -100;
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        error = -502;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        error = -503;
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        error = -504;
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        error = -505;
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        error = -506;
                        break;
                }

                LogUtil.w(GoogleIab.this, "Billing 连接失败：" + billingResult.getResponseCode() + "...." + billingResult.getDebugMessage());
                PayLogger.log("Initialize", "BillingClient initialize failed: " + billingResult.getDebugMessage());
                if (callback != null) {
                    callback.onError(error, billingResult.getDebugMessage(), null, null);
                }
            }

            // 防止重复引用导致内存泄露
            callback = null;
        }
    }

    private class InventoryChecker implements Runnable {

        private SkuDetail sku;
        private WACallback callback;

        public InventoryChecker(SkuDetail sku, WACallback callback) {
            this.sku = sku;
            this.callback = callback;
        }

        @Override
        public void run() {
            final WAPurchaseResult response = new WAPurchaseResult();
            response.setPlatform("GOOGLE");
            response.setCode(200);
            response.setMessage("Sku status ok!");
            try {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchaseList) -> checkOwnedPurchase(response, billingResult, purchaseList));
            } catch (Exception e) {
                response.setCode(400);
                response.setMessage("Query inventory error");
                LogUtil.e(GoogleIab.this, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
                deliverResult(response);
            }
        }

        private void checkOwnedPurchase(WAPurchaseResult response, BillingResult billingResult, List<Purchase> purchaseList) {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                deliverResult(response);
                return;
            }

            List<String> ownedSkus = new ArrayList<>();
            Map<String, Purchase> ownedMap = new HashMap<>();
            for (Purchase purchase : purchaseList) {
                ownedSkus.add(purchase.getProducts().get(0));
                ownedMap.put(purchase.getProducts().get(0), purchase);
            }

            if (!ownedSkus.contains(sku.getProductId())) {
                deliverResult(response);
                return;
            }

            response.setCode(-505);
            response.setMessage("You have owned this sku and unconsumed, please try again later");
            PayLogger.log("Purchase", "Product can not buy now: You have owned this sku id(" + sku.getProductId() + ")");

            WAPayReportBean waPayReportBean = null;
            Iterator<WAPayReportBean> iterator = payChannel.getPayReporterMemoryCache().values().iterator();

            while (iterator.hasNext()) {
                WAPayReportBean cachedBean = iterator.next();
                String platformOrderId = cachedBean.getPlatformOrderId();
                int status = cachedBean.getOrderStatus();
                Purchase purchase = ownedMap.get(sku.getProductId());
                if ("GOOGLE".equals(cachedBean.getPlatform()) && status == 1 && purchase.getOrderId().equals(platformOrderId)) {
                    waPayReportBean = cachedBean;
                    break;
                }
            }


            // sdk缓存没有找到商品信息
            if (waPayReportBean == null) {
                // 要重新构建一个
                LastOrderFetcher lastOrderFetcher = new LastOrderFetcher();
                Purchase googlePurchase = ownedMap.get(sku.getProductId());
                LastOrderResult orderResult = lastOrderFetcher.fetchLastOrder(googlePurchase);
                if (orderResult.getCode() == 200) {
                    WAPayReportBean reportBean = new WAPayReportBean("GOOGLE",
                            WASdkProperties.getInstance().getUserId(),
                            orderResult.getServerId(),
                            orderResult.getOrderId(),
                            orderResult.getDefaultAmountMicros(),
                            sku.getPriceAmountMicros(),
                            orderResult.getVirtualCoinAmount(),
                            orderResult.getVirtualCurrency(),
                            1);
                    reportBean.setPlatformOrderId(googlePurchase.getOrderId());
                    reportBean.setPlatformPayToken(googlePurchase.getPurchaseToken());
                    reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                    reportBean.putExtra("extra_google_purchase", googlePurchase);
                    reportBean.setProductName(orderResult.getProductName());
                    reportBean.setDefaultCurrency(orderResult.getDefaultCurrency());
                    JSONObject extVerifyJson = new JSONObject();
                    try {
                        extVerifyJson.putOpt("purchaseData", googlePurchase.getOriginalJson());
                        extVerifyJson.putOpt("dataSignature", googlePurchase.getSignature());
                        extVerifyJson.putOpt("googleAbnormal", "1");
                        reportBean.putExtra("extVerifyInfo", extVerifyJson.toString());
                        waPayReportBean = reportBean;
                    } catch (JSONException e) {
                        LogUtil.e(GoogleIab.this, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                    }
                } else if (orderResult.getCode() == 4074) {
                    // sdk-orders 没有订单记录
                    String channelProductId = googlePurchase.getProducts().get(0);
                    WAPayReportBean reportBean = new WAPayReportBean("GOOGLE",
                            WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), "",
                            0, sku.getPriceAmountMicros(), 0, "",
                            1);
                    reportBean.setPlatformOrderId(googlePurchase.getOrderId());
                    reportBean.setPlatformPayToken(googlePurchase.getPurchaseToken());
                    reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                    reportBean.putExtra("extra_google_purchase", googlePurchase);
                    reportBean.setProductName(orderResult.getProductName());
                    reportBean.setDefaultCurrency(orderResult.getDefaultCurrency());
                    reportBean.setChannelProductId(channelProductId);
                    JSONObject extVerifyJson = new JSONObject();
                    try {
                        extVerifyJson.putOpt("purchaseData", googlePurchase.getOriginalJson());
                        extVerifyJson.putOpt("dataSignature", googlePurchase.getSignature());
                        reportBean.putExtra("extVerifyInfo", extVerifyJson.toString());
                        waPayReportBean = reportBean;
                    } catch (JSONException e) {
                        LogUtil.e(GoogleIab.this, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                    }
                    LogUtil.i(GooglePayConstants.TAG, "最后一笔订单为空，开始兑换码流程..." + reportBean);
                } else {
                    LogUtil.e(GoogleIab.this, "WAGoogleIab--Get Last order error ：" + orderResult.getMessage());
                }
            }

            if (waPayReportBean == null) {
                LogUtil.e(GoogleIab.this, "掉单！WAGoogleIab--Get WAPayReportBean fail,waPayReportBean is null");
                deliverResult(response);
                return;
            } else {
                Purchase googlePurchase = (Purchase) ownedMap.get(sku.getProductId());
                if (googlePurchase.getPurchaseState() == PurchaseState.PURCHASED) {
                    waPayReportBean.setOrderStatus(1);
                }

                GooglePayReporter.getInstance().reportPurchaseResult(waPayReportBean, false, null);
            }

            ownedSkus.remove(sku.getProductId());
            deliverResult(response);
        }

        private void dispatchCallback(WAPurchaseResult response) {
            if (callback == null) {
                return;
            }

            switch (response.getCode()) {
                case 200:
                    callback.onSuccess(response.getCode(), response.getMessage(), response);
                    break;
                case -100:
                    // 用户取消
                    callback.onCancel();
                    break;
                default:
                    callback.onError(response.getCode(), response.getMessage(), response, null);
                    break;
            }
        }

        private void deliverResult(WAPurchaseResult response) {
            new Handler(Looper.getMainLooper()).post(() -> dispatchCallback(response));
        }
    }
}
