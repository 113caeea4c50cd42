/*
 * Robolectric tests of the Firebase module: module start, event renaming, and consent. Before each
 * test, reflection clears the singleton fields of FirebaseTrack, FirebaseAnalytics and
 * FirebasePushManager and the default FirebaseApp, so each test starts uninitialized. Tests drive
 * FirebaseTrack directly, or the whole app through a JS message. They then read back the logged
 * events, user id, collection flag and consent map recorded on the FirebaseAnalytics instance.
 */
package com.wa.sdk.firebase;

import static com.wa.sdk.SdkTestSupport.initSdk;
import static com.wa.sdk.SdkTestSupport.resetStatic;
import static com.wa.sdk.SdkTestSupport.startApp;
import static com.wa.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.push.FirebasePushManager;
import com.wa.sdk.track.model.WAEvent;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // With instance cleared, getInstance builds a new object, so an initialize from an earlier
        // test cannot leak in; the first assertion of the rename test depends on this.
        resetStatic(FirebaseTrack.class, "instance");
        resetStatic(FirebaseAnalytics.class, "instance");
        resetStatic(FirebasePushManager.class, "instance");
        resetStatic(FirebaseApp.class, "defaultApp");
    }

    /**
     * Returns the parameters of the first logged event with this name, or null if there is none;
     * with duplicates, only the earliest is seen.
     */
    private Bundle logged(String name) {
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(ctx).loggedEvents) {
            if (e.first.equals(name)) {
                return e.second;
            }
        }
        return null;
    }

    // job 17: core init starts the module (its log tag, the push token, the user id), and
    // a userInfo message from the game (job 4) reaches FIREBASE under Firebase's event name
    @Test
    public void coreInitStartsPushAndTracking() throws Exception {
        SDKAppActivity app = startApp();
        initSdk(app);
        assertEquals("WASDK_4.6.0_FIREBASE4.6.0", FirebaseLogTag.tag);
        assertFalse(WAPushProxy.getFireabseDeviceToken().isEmpty());
        WASdkProperties.getInstance().setUserId("u42");
        assertEquals("u42", FirebaseAnalytics.getInstance(ctx).userId);
        app.onClientMsg(new JSONObject("{id:5,dataType:'LEVEL_UP',serverId:'s1',gameUserId:'r1',"
                + "nickname:'Ann',level:12,registerTime:1700000000,vip:2}"));
        // The userInfo message is handled asynchronously, so the test polls for level_up; the
        // numeric level 12 arrives as the string "12".
        waitFor(() -> logged("level_up") != null);
        assertEquals("12", logged("level_up").getString("level"));
    }

    @Test
    public void trackEventRenamesDefaultNamesAndKeysOnly() {
        FirebaseTrack track = FirebaseTrack.getInstance();
        WAEvent level = new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").addDefaultEventValue("level", 3).build();
        track.trackEvent(ctx, level);
        // The event was sent before initialize. The final count of two logged events shows it was
        // not queued and logged later either.
        assertNull("dropped before initialize", logged("level_up"));

        track.initialize(ctx);
        track.trackEvent(ctx, new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment")
                .addDefaultEventValue("iapAmount", 2).addDefaultEventValue("currencyAmount", 1.5)
                .addDefaultEventValue("serverId", "s1").build());
        // The default ghw_initiated_payment becomes begin_checkout. iapAmount is renamed to
        // quantity and currencyAmount to price, serverId keeps its key, and all numbers arrive as
        // strings.
        Bundle checkout = logged("begin_checkout");
        assertEquals("2", checkout.getString("quantity"));
        assertEquals("1.5", checkout.getString("price"));
        assertEquals("s1", checkout.getString("serverId"));

        // a FIREBASE name and FIREBASE values are sent as given and replace the defaults
        track.trackEvent(ctx, new WAEvent.Builder().setDefaultEventName("ghw_login")
                .setChannelEventName("FIREBASE", "ghw_login").addDefaultEventValue("level", 3)
                .addChannelEventValue("FIREBASE", "iapAmount", 1).build());
        assertNull(logged("login"));
        // Only the channel value survives: the default level is dropped, so the bundle holds
        // exactly one entry.
        Bundle login = logged("ghw_login");
        assertEquals("1", login.getString("iapAmount"));
        assertEquals(1, login.size());

        // Neither event is logged, the first because FIREBASE is disabled and the second because
        // it has no event name. The count stays at begin_checkout and ghw_login.
        track.trackEvent(ctx, new WAEvent.Builder().setDefaultEventName("ghw_level_achieved").disableChannel("FIREBASE").build());
        track.trackEvent(ctx, new WAEvent.Builder().addDefaultEventValue("level", 3).build());
        assertEquals(2, FirebaseAnalytics.getInstance(ctx).loggedEvents.size());
    }

    @Test
    public void updateConsentInitializesItselfAndSplitsAdFromAnalytics() {
        initSdk(startApp());
        // initSdk may already have built FirebaseTrack; clearing it makes updateConsent run on a
        // new, uninitialized instance, which must still turn collection on.
        resetStatic(FirebaseTrack.class, "instance");
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ctx);
        // Set to false so that the next assertion proves updateConsent enabled collection.
        analytics.collectionEnabled = false;

        // With (false, true), analytics storage is granted and all three ad types are denied. The
        // call with (true, false) reverses both, so the first argument drives the ad types and the
        // second drives analytics.
        FirebaseTrack.getInstance().updateConsent(false, true);
        assertTrue(analytics.collectionEnabled);
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        for (ConsentType ad : new ConsentType[]{ConsentType.AD_STORAGE, ConsentType.AD_USER_DATA, ConsentType.AD_PERSONALIZATION}) {
            assertEquals(ConsentStatus.DENIED, analytics.consent.get(ad));
        }
        FirebaseTrack.getInstance().updateConsent(true, false);
        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.AD_PERSONALIZATION));
    }
}
