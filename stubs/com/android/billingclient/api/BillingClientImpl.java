// Stand-in for the Play Billing Library's internal client (the real BillingClientImpl talks to the
// Google Play Store app). This one is a local store: it connects at once, knows the products of
// the small store listing below, holds no purchases and answers every purchase flow unpaid (the
// user cancels). Only test code (same package, test sources: TestPlayStore) may add an owned
// purchase or set a paying user.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

class BillingClientImpl extends BillingClient {

    /** Store listing: product id -> product JSON as Play returns it. */
    private static final Map<String, String> LISTING = new LinkedHashMap<>();

    static {
        // Products come only from this fixed three-item listing, not from Play Console, so a query
        // or purchase flow for any other id finds nothing.
        listProduct("com.wing.gems_60", "60 Gems", "A pouch of 60 gems", "$0.99", 990000L);
        listProduct("com.wing.gems_330", "330 Gems", "A chest of 330 gems", "$4.99", 4990000L);
        listProduct("com.wing.month_card", "Month Card", "Daily gems for 30 days", "$9.99", 9990000L);
    }

    /** Purchases owned and not consumed on this device's Play account (none unless a test adds). */
    static final List<Purchase> OWNED = new ArrayList<>();

    /** Test hook: the purchase a paying user makes in a flow; null, the user cancels. */
    static volatile Function<BillingFlowParams, Purchase> payingUser;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PlayBillingStandIn");
        t.setDaemon(true);
        return t;
    });
    private static final BillingResult OK_RESULT = new BillingResult(BillingResponseCode.OK, "");
    private static final BillingResult DISCONNECTED =
            new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    BillingClientImpl(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    private static void listProduct(String productId, String name, String description, String price, long micros) {
        try {
            JSONObject offer = new JSONObject().put("formattedPrice", price).put("priceAmountMicros", micros)
                    .put("priceCurrencyCode", "USD");
            JSONObject json = new JSONObject().put("productId", productId).put("type", ProductType.INAPP)
                    .put("name", name).put("title", name + " (Wing Game)").put("description", description)
                    .put("oneTimePurchaseOfferDetails", offer);
            LISTING.put(productId, json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Purchase> ownedPurchases() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED);
        }
    }

    private boolean connected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        if (!connected()) {
            return DISCONNECTED;
        }
        // "fff" = FeatureType.PRODUCT_DETAILS
        if ("fff".equals(feature)) {
            return OK_RESULT;
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    @Override
    public void endConnection() {
        // Only marks the client closed; no service is unbound, and this stub never calls
        // onBillingServiceDisconnected on any listener.
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CLOSED) {
            mainHandler.post(() -> listener.onBillingSetupFinished(
                    result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed and cannot be reused.")));
            return;
        }
        if (connected()) {
            mainHandler.post(() -> listener.onBillingSetupFinished(OK_RESULT));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        // Setup finishes on the main thread's next turn without binding any service; an
        // endConnection before then leaves the state CLOSED and the listener gets
        // SERVICE_DISCONNECTED.
        mainHandler.post(() -> {
            if (connectionState == ConnectionState.CONNECTING) {
                connectionState = ConnectionState.CONNECTED;
            }
            listener.onBillingSetupFinished(connected()
                    ? OK_RESULT
                    : result(BillingResponseCode.SERVICE_DISCONNECTED, "Connection closed while connecting."));
        });
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected()) {
            return flowFailed(DISCONNECTED);
        }
        // Only the first product is read, and the activity is unused: no purchase screen appears,
        // unlike the library, which opens the Play Store's purchase dialog.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!LISTING.containsKey(productId)) {
            return flowFailed(result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase."));
        }
        for (Purchase owned : ownedPurchases()) {
            if (owned.getProducts().contains(productId)) {
                return flowFailed(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."));
            }
        }
        Function<BillingFlowParams, Purchase> user = payingUser;
        if (user == null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
        } else {
            Purchase purchase = user.apply(params);
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    OK_RESULT, Collections.singletonList(purchase)));
        }
        return OK_RESULT;
    }

    private BillingResult flowFailed(BillingResult result) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        return result;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        WORKER.execute(() -> {
            List<ProductDetails> details = new ArrayList<>();
            if (!connected()) {
                listener.onProductDetailsResponse(DISCONNECTED, details);
                return;
            }
            try {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    String json = LISTING.get(product.productId);
                    // Products of any type but INAPP are skipped, so subscriptions never come
                    // back, unlike the library.
                    if (json != null && ProductType.INAPP.equals(product.productType)) {
                        details.add(new ProductDetails(json));
                    }
                }
            } catch (JSONException e) {
                listener.onProductDetailsResponse(result(BillingResponseCode.ERROR, e.toString()), new ArrayList<>());
                return;
            }
            listener.onProductDetailsResponse(OK_RESULT, details);
        });
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        WORKER.execute(() -> {
            if (!connected()) {
                listener.onQueryPurchasesResponse(DISCONNECTED, new ArrayList<>());
                return;
            }
            // Purchases live only in the in-memory OWNED list, not on a Play account; any type but
            // INAPP gets an empty list.
            List<Purchase> purchases = ProductType.INAPP.equals(params.productType) ? ownedPurchases() : new ArrayList<>();
            listener.onQueryPurchasesResponse(OK_RESULT, purchases);
        });
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = !connected() ? DISCONNECTED : consume(params.purchaseToken)
                ? OK_RESULT : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        mainHandler.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * Consuming only removes the token from the local list; no server is told.
     */
    private static boolean consume(String purchaseToken) {
        synchronized (OWNED) {
            return OWNED.removeIf(owned -> owned.getPurchaseToken().equals(purchaseToken));
        }
    }
}
