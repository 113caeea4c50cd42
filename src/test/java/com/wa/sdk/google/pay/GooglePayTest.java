/*
 * Robolectric tests of Google Play purchases: server orders, purchases in TestPlayStore,
 * verification, consumption, reporting and Firebase payment tracking. setUp clears the GoogleIab,
 * GooglePayReporter and WASdkPay singletons, resets the store and starts a fresh app. It then logs
 * in a guest, initializes pay and waits for the products, so each test begins logged in with
 * products loaded. Many tests create server orders, put owned purchases for them into the store,
 * and trigger a query or a login. paidAndConsumed then checks that the order is paid, the store
 * holds no purchase and exactly one ghw_payment event was logged for it.
 */
package com.wa.sdk.google.pay;

import static com.wa.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPlayStore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.PayUtil;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.pay.WASdkPay;
import com.wa.sdk.wa.user.Rec;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.PayRoutes;
import sdkserver.UserRoutes;

/** Job 15: the pay calls with a billing stand-in the test makes pay, and the rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    private SDKAppActivity app;
    private String userId;

    @Before
    public void setUp() {
        for (Class<?> type : new Class<?>[]{GoogleIab.class, GooglePayReporter.class, WASdkPay.class}) {
            SdkTestSupport.resetStatic(type, "instance");
        }
        TestPlayStore.reset();
        app = Rec.freshApp();
        Rec.guestLogin(app);
        // Kept for own(), which hashes this id into each purchase; a later account switch does not
        // change it.
        userId = WASdkProperties.getInstance().getUserId();
        Rec<WAResult> init = new Rec<>();
        WAPayProxy.initialize(app, init);
        assertEquals("success", init.await().outcome);
        // Pay calls need the product list, so setUp waits until GoogleIab reports the products are
        // ready.
        waitFor(() -> GoogleIab.getInstance().productsReady);
    }

    private Rec<WAPurchaseResult> buy(String productId) {
        Rec<WAPurchaseResult> rec = new Rec<>();
        // Buys through the pay UI with the fixed extra "ext" and blocks until the result arrives.
        WAPayProxy.payUI(app, productId, "ext", rec);
        return rec.await();
    }

    /** The ghw_payment events Firebase got for a WA order. */
    private List<Bundle> payments(String orderId) {
        List<Bundle> found = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(app).loggedEvents) {
            // Matched on transaction_id, so payments of other orders are not counted.
            if ("ghw_payment".equals(event.first) && orderId.equals(event.second.getString("transaction_id"))) {
                found.add(event.second);
            }
        }
        return found;
    }

    private String createOrder(String productId, String channelProductId) {
        Rec<WAPurchaseResult> order = new Rec<>();
        // Creates the order on the server without going through the store, so the test can attach
        // a purchase to it itself.
        WASdkPay.getInstance().createOrder(productId, channelProductId, "", order);
        return order.await().data.getOrderId();
    }

    private Purchase own(String channelProductId, String orderId) {
        // Puts an owned purchase into the store for this package and product, carrying the hashed
        // id of the setUp user and the given order id.
        return TestPlayStore.owned(app.getPackageName(), channelProductId, PayUtil.hash("YOUR_ACCOUNT_ID_KEY", userId), orderId);
    }

    /** The order is paid on the server, its purchase consumed and its payment tracked once. */
    private void paidAndConsumed(String orderId) {
        // Both conditions must hold at once; the store could already be empty before the payment
        // is tracked.
        waitFor(() -> TestPlayStore.ownedPurchases().isEmpty() && payments(orderId).size() == 1);
        assertEquals(PayRoutes.ORDER_PAID, PayRoutes.orderStatus(orderId));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndTracked() {
        TestPlayStore.userPays();
        Rec<WAPurchaseResult> rec = buy("wing.gems.60");
        assertEquals("success", rec.outcome);
        String orderId = rec.data.getOrderId();
        assertEquals("wing.gems.60", rec.data.getWAProductId());
        // 990000 micros is 0.99 in currency units, the same price the payment event carries.
        assertEquals(990000L, rec.data.getDefaultAmountMicro());
        paidAndConsumed(orderId);
        Bundle event = payments(orderId).get(0);
        assertEquals("com.wing.gems_60", event.getString("item_id"));
        assertEquals("0.99", event.getString("price"));
        assertEquals("60", event.getString("virtualCoinAmount"));
        // After a successful report, no report bean is left pending in the reporter.
        assertTrue(GooglePayReporter.getInstance().reportBeans.isEmpty());
    }

    @Test
    public void ownedPurchasesAreRecoveredOnLogin() {
        String orderId = createOrder("wing.gems.330", "com.wing.gems_330");
        own("com.wing.gems_330", orderId);
        // Logging in again is what finds the owned purchase and reports and consumes it.
        Rec.guestLogin(app);
        paidAndConsumed(orderId);
    }

    // a purchase of an earlier account of this device is reported under that account's id; the session stays
    @Test
    public void reportForAnEarlierAccountKeepsTheSession() {
        String earlier = createOrder("wing.gems.330", "com.wing.gems_330");
        Rec<WALoginResult> created = new Rec<>();
        // Switches to a new account, while own() below still hashes the setUp user's id, so the
        // purchase belongs to the earlier account.
        WAUserProxy.createNewAccount(created);
        String current = created.await().data.getUserId();
        createOrder("wing.gems.330", "com.wing.gems_330");
        List<Integer> reports = new CopyOnWriteArrayList<>();
        WASdkPay.getInstance().registerReportPurchaseObserver(result -> reports.add(result.getCode()));
        own("com.wing.gems_330", earlier);
        GooglePayReporter.getInstance().queryUnconsumedPurchases();
        // Only waits for some report result; the check is that the current user id is unchanged
        // afterwards.
        waitFor(() -> !reports.isEmpty());
        assertEquals(current, WASdkProperties.getInstance().getUserId());
    }

    // a consume failing while billing is disconnected must not hold up the purchases after it
    @Test
    public void consumeFailingWhileDisconnectedLeavesTheQueueFree() {
        String orderId = createOrder("wing.gems.330", "com.wing.gems_330");
        Purchase purchase = own("com.wing.gems_330", orderId);
        GooglePayReporter reporter = GooglePayReporter.getInstance();
        // Marks a consume as in progress and then disconnects billing, so the error response
        // arrives while disconnected. The later query and consume can only finish if handling that
        // error lets them run.
        reporter.consuming = true;
        GoogleIab.getInstance().disconnect();
        new ConsumeListener(reporter, purchase, null).onConsumeResponse(
                TestPlayStore.answer(BillingClient.BillingResponseCode.ERROR, "Internal error."), purchase.getPurchaseToken());
        Rec<WAResult> init = new Rec<>();
        WAPayProxy.initialize(app, init);
        assertEquals("success", init.await().outcome);
        waitFor(() -> GoogleIab.getInstance().isBillingConnected());
        GooglePayReporter.getInstance().queryUnconsumedPurchases();
        paidAndConsumed(orderId);
    }

    @Test
    public void secondPurchaseInsideTheOrderDelayIsRefused() {
        TestPlayStore.userPays();
        assertEquals("success", buy("wing.gems.60").outcome);
        Rec<WAPurchaseResult> second = buy("wing.gems.330");
        // While the order delay from the first purchase runs, the buy is refused with -509; after
        // three seconds of main-looper time the same buy succeeds.
        assertEquals(-509, second.code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("success", buy("wing.gems.330").outcome);
    }

    @Test
    public void buyingAnOwnedProductIsRefusedAndTheOwnedOneReportedLater() {
        String orderId = createOrder("wing.monthcard", "com.wing.month_card");
        own("com.wing.month_card", orderId);
        Rec<WAPurchaseResult> rec = buy("wing.monthcard");
        // The product is still owned, so the buy is refused with -505. The purchase stays in the
        // store and one entry waits in the reporter memory cache until the query below reports it.
        assertEquals(-505, rec.code);
        assertEquals(1, WASdkPay.getInstance().getPayReporterMemoryCache().size());
        assertEquals(1, TestPlayStore.ownedPurchases().size());
        GooglePayReporter.getInstance().queryUnconsumedPurchases();
        paidAndConsumed(orderId);
        assertTrue(WASdkPay.getInstance().getPayReporterMemoryCache().isEmpty());
    }

    @Test
    public void purchaseOfAnotherOrderFailsVerificationAndStaysOwned() {
        List<Integer> reports = new CopyOnWriteArrayList<>();
        WASdkPay.getInstance().registerReportPurchaseObserver(result -> reports.add(result.getCode()));
        String gemsOrder = createOrder("wing.gems.60", "com.wing.gems_60");
        String cardOrder = createOrder("wing.monthcard", "com.wing.month_card");
        // The gems purchase carries the month card's order id, so verification fails: it stays
        // owned and no payment is tracked for either order.
        own("com.wing.gems_60", cardOrder);
        GooglePayReporter.getInstance().queryUnconsumedPurchases();
        waitFor(() -> !reports.isEmpty());
        assertEquals(1, TestPlayStore.ownedPurchases().size());
        assertTrue(payments(gemsOrder).isEmpty() && payments(cardOrder).isEmpty());
    }

    @Test
    public void orderAndReportRefreshAnExpiredToken() {
        // Each advance puts the clock one minute past the token lifetime, so both the order
        // creation and the report meet an expired token.
        UserRoutes.advanceClock(UserRoutes.TOKEN_TTL + 60_000);
        String orderId = createOrder("wing.gems.60", "com.wing.gems_60");
        UserRoutes.advanceClock(UserRoutes.TOKEN_TTL + 60_000);
        Rec<Object> report = new Rec<>();
        // The report's final argument, 2, is the status the server then holds for the order.
        WASdkPay.getInstance().reportPurchaseResult(new WAPayReportBean("GOOGLE", userId, "", orderId, 0, 0, 0, "", 2), true, report);
        assertEquals("success", report.await().outcome);
        assertEquals(2, PayRoutes.orderStatus(orderId));
    }

    // a paid purchase whose report got lost (its order still awaits payment) is reported at login, not consumed as finished
    @Test
    public void lostReportOfAFinishedProductIsRecoveredAtLogin() {
        TestPlayStore.userPays();
        // A first purchase finishes the product normally before the purchase with the lost report
        // is set up.
        paidAndConsumed(buy("wing.gems.60").data.getOrderId());
        String lost = createOrder("wing.gems.60", "com.wing.gems_60");
        own("com.wing.gems_60", lost);
        Rec.guestLogin(app);
        paidAndConsumed(lost);
    }

    @Test
    public void finishedProductsAreConsumedOncePerServerTime() {
        TestPlayStore.userPays();
        paidAndConsumed(buy("wing.gems.60").data.getOrderId());
        // A null order id gives a purchase of an already finished product that belongs to no
        // order.
        own("com.wing.gems_60", null);
        GooglePayReporter.getInstance().syncFinishedProducts();
        waitFor(() -> TestPlayStore.ownedPurchases().isEmpty());
        own("com.wing.gems_60", null);
        GooglePayReporter.getInstance().syncFinishedProducts();
        // The second sync must leave this purchase owned. Idling the main looper lets any posted
        // work run before the store is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestPlayStore.ownedPurchases().size());
    }
}
