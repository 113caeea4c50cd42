/*
 * Drives the pay bridge message (id 6) through the game activity and judges each order by three
 * signs: the latest toast, the log lines under the "[WingSDK]" tag, and the purchases
 * TestPlayStore holds. setUp clears the static "instance" of each pay and login singleton and
 * resets the store, so every test starts with nothing initialised. pay() empties the JS messages
 * and the log before sending, so payLog() only shows the latest order. An order reaches the store
 * only after initPay() has run, and it passes the login check only after a guest login.
 */
package com.wa.sdk.pay;

import static com.wa.sdk.SdkTestSupport.awaitJs;
import static com.wa.sdk.SdkTestSupport.jsMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.TestPlayStore;
import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.google.pay.GoogleIab;
import com.wa.sdk.google.pay.GooglePayReporter;
import com.wa.sdk.wa.pay.WASdkPay;
import com.wa.sdk.wa.user.Rec;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.WASdkUser;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 5: pay from the bridge (id 6), before and after init, with the billing stand-in unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
    private SDKAppActivity app;

    @Before
    public void setUp() {
        // Each singleton is reset through its static "instance" field; one left set would carry
        // init or login state from an earlier test into this one.
        for (Class<?> type : new Class<?>[]{GoogleIab.class, GooglePayReporter.class, WASdkPay.class, WASdkLogin.class, WASdkUser.class}) {
            SdkTestSupport.resetStatic(type, "instance");
        }
        TestPlayStore.reset();
        app = SdkTestSupport.startApp();
    }

    private void pay(String productId) throws Exception {
        jsMessages().clear();
        ShadowLog.clear();
        app.onClientMsg(new JSONObject().put("id", 6).put("productId", productId).put("extInfo", " role-7 "));
        // Every order, whether it succeeds, is cancelled or fails, must still answer on message 6
        // with msgType 6, so the checks after each pay() rely on this reply having come back.
        assertEquals(6, awaitJs(6).getInt("msgType"));
    }

    private static String payLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[WingSDK]")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Message id 1 initialises the SDK, and the product lookup must then report "success" before
     * an order can find its product.
     */
    private void initPay() throws Exception {
        app.onClientMsg(new JSONObject().put("id", 1));
        assertTrue(awaitJs(1).getBoolean("isInit"));
        Rec<Map<String, Object>> products = new Rec<>();
        GoogleIab.getInstance().getProducts(products);
        assertEquals("success", products.await().outcome);
    }

    @Test
    public void payBeforeInitThenUnpaidFlowThenUnknownProduct() throws Exception {
        pay("wing.gems.60");
        // With no init, the order stops at once with the "initialize failed" toast.
        assertEquals("initialize failed", ShadowToast.getTextOfLatestToast());

        initPay();
        Rec.guestLogin(app);
        ShadowToast.reset();
        pay("wing.gems.60");
        // With the unpaid store the order ends as a cancel: the cancel line is logged, no toast is
        // shown and nothing is left owned.
        assertTrue(payLog(), payLog().contains("onPay 取消充值"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(TestPlayStore.ownedPurchases().isEmpty());

        pay("wing.no_such_product");
        // An id the store does not know is logged with code 400 and shown as "payment failed".
        assertTrue(payLog(), payLog().contains("code:400;msg:sku dose not exists"));
        assertEquals("payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutLoginTheOrderIsRefused() throws Exception {
        initPay();
        pay("wing.gems.60");
        // Init alone is not enough: with no login the order is refused with code -202 before any
        // store step.
        assertTrue(payLog(), payLog().contains("code:-202;msg:user not login"));
        assertEquals("payment failed", ShadowToast.getTextOfLatestToast());
    }
}
