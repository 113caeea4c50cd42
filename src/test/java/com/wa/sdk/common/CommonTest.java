/*
 * Robolectric tests of the common layer around the Cocos launcher activity. They cover the exit
 * dialog on Back, routing activity results to registered callbacks, resume reporting an owned Play
 * purchase, destroy disconnecting billing, the notification permission request, and the toast, log
 * and Gson helpers whose output depends on debug mode. Most tests start with
 * SdkTestSupport.startApp. The lifecycle test builds the activity itself so it keeps the
 * ActivityController and can pause, resume and destroy it.
 */
package com.wa.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.billingclient.api.TestPlayStore;
import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.PayUtil;
import com.wa.sdk.google.pay.GoogleIab;
import com.wa.sdk.google.pay.GooglePayReporter;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.wa.pay.WASdkPay;
import com.wa.sdk.wa.user.Rec;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.WASdkUser;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdkserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @After
    public void tearDown() {
        // utilitiesTheJobsRestOn turns debug mode on, so each test ends with it off again.
        WASdkProperties.getInstance().setDebugMode(false);
    }

    @Test
    public void backAsksBeforeLeaving() {
        SDKAppActivity app = SdkTestSupport.startApp();
        // The first Back only asks; the negative button keeps the game running.
        app.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the game?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs whatever the click posted before the dialog and activity state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        // A second Back followed by the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    // activity results reach the callback registered for them; resume reports an owned, unreported
    // purchase and destroy disconnects billing
    @Test
    public void lifecycleAndActivityResultsReachTheSdk() {
        for (Class<?> type : new Class<?>[]{WASdkLogin.class, WASdkUser.class, GoogleIab.class, GooglePayReporter.class, WASdkPay.class}) {
            // The login, user, billing, reporter and pay singletons are nulled, so this test's
            // purchase goes through new objects bound to this activity.
            SdkTestSupport.resetStatic(type, "instance");
        }
        // Clears owned purchases and the paying user, so the only purchase on the account is the
        // one added below.
        TestPlayStore.reset();
        SdkTestSupport.freshSdk();
        SdkTestSupport.server();
        ActivityController<SDKAppActivity> controller = Robolectric.buildActivity(SDKAppActivity.class).setup();
        SDKAppActivity app = controller.get();
        // Result codes for account deletion are routed by this request code.
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.AccountDeletion.toRequestCode();
        int[] received = new int[1];
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            received[0] = resultCode;
            // The handler claims only result 7, so the two calls below check that a handler's
            // false is passed back and that an unregistered code gives false.
            return resultCode == 7;
        });
        app.onActivityResult(requestCode, 7, null);
        assertEquals(7, received[0]);
        assertFalse(WACommonProxy.onActivityResult(requestCode, 8, null));
        assertFalse(WACommonProxy.onActivityResult(requestCode + 1, 7, null));

        SdkTestSupport.initSdk(app);
        Rec.guestLogin(app);
        Rec<WAResult> init = new Rec<>();
        WAPayProxy.initialize(app, init);
        assertEquals("success", init.await().outcome);
        Rec<WAPurchaseResult> order = new Rec<>();
        // The order is created first so the server knows its id before the purchase that carries
        // it is reported.
        WASdkPay.getInstance().createOrder("wing.gems.60", "com.wing.gems_60", "", order);
        String orderId = order.await().data.getOrderId();
        // A paid, unacknowledged purchase of the same product, tagged with the hashed user id as
        // account id and the order id as profile id, as if the app had died before reporting it.
        TestPlayStore.owned(app.getPackageName(), "com.wing.gems_60",
                PayUtil.hash("YOUR_ACCOUNT_ID_KEY", WASdkProperties.getInstance().getUserId()), orderId);
        // The resume after a pause is what makes the SDK look for unreported purchases.
        controller.pause().resume();
        // Done when the purchase is gone from the account and the server has marked the order
        // paid.
        SdkTestSupport.waitFor(() -> TestPlayStore.ownedPurchases().isEmpty() && PayRoutes.orderStatus(orderId) == PayRoutes.ORDER_PAID);
        controller.pause().stop().destroy();
        // Destroying the activity must leave billing disconnected.
        assertFalse(GoogleIab.getInstance().isBillingConnected());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenMissing() {
        SDKAppActivity app = SdkTestSupport.startApp();
        // With the permission granted, no request may be issued.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WACommonProxy.requestNotificationPermission(app);
        assertNull(shadowOf(app).getLastRequestedPermission());
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WACommonProxy.requestNotificationPermission(app);
        // With it denied, exactly this permission is requested.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void utilitiesTheJobsRestOn() {
        SDKAppActivity app = SdkTestSupport.startApp();
        SdkTestSupport.initSdk(app);
        // After init the SDK's top activity is the launcher activity.
        assertSame(app, WAActivityLifecycleUtil.getInstance().getTopActivity());
        // true means pretty printing, which adds line breaks; false gives compact JSON.
        assertTrue(JsonUtil.createGson(true).toJson(Collections.singletonMap("a", 1)).contains("\n"));
        assertFalse(JsonUtil.createGson(false).toJson(Collections.singletonMap("a", 1)).contains("\n"));

        ToastUtils.showShortToast("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // With debug off, tipsDebug shows no toast, so the latest toast is still "hello".
        WACPHelper.tipsDebug("hidden");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // Logged before debug mode is on, so it must not appear in the log.
        LogUtil.d("T", "quiet");
        WASdkProperties.getInstance().setDebugMode(true);
        LogUtil.d("T", "loud");
        WACPHelper.tipsDebug("shown");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
        List<String> sink = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            sink.add(item.msg);
        }
        // LogUtil writes under its own TAG with the message as "tag: text".
        assertTrue(sink.contains("T: loud"));
        assertFalse(sink.contains("T: quiet"));
    }
}
