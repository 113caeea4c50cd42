/*
 * Tests login (bridge id 2) and logout (id 4) sent to `SDKAppActivity.onClientMsg`, checking the
 * JSON answers, the login dialog and the `"wa_sdk_login_config"` preferences. `send` clears
 * recorded messages and resets the `loginUI` throttle before each request. It returns null instead
 * of waiting when a login leaves the dialog showing, because no answer comes until a tile is
 * clicked. `UserRoutes` maps tokens back to user ids on the server side, so answers can be checked
 * against what the server issued.
 */
package com.wa.sdk.wa.user;

import static com.wa.sdk.SdkTestSupport.awaitJs;
import static com.wa.sdk.SdkTestSupport.jsMessages;
import static com.wa.sdk.wa.user.Rec.latestDialog;
import static com.wa.sdk.wa.user.Rec.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.R;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import sdkserver.UserRoutes;

/** Jobs 2 (login) and 3 (logout) from the bridge, and the session kept across app starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private SDKAppActivity app;

    @Before
    public void setUp() {
        app = Rec.freshApp();
    }

    private JSONObject send(int id) throws Exception {
        jsMessages().clear();
        // Resetting the throttle to 0 keeps repeated id-2 requests in one test from being refused
        // as too soon.
        Rec.allowLoginUI(0);
        app.onClientMsg(new JSONObject().put("id", id));
        // `latestDialog` keeps returning a dismissed dialog, so `isShowing` tells a freshly shown
        // login dialog from an old one.
        return id == 2 && latestDialog() != null && latestDialog().isShowing() ? null : awaitJs(id);
    }

    private WASharedPrefHelper loginPrefs() {
        return WASharedPrefHelper.newInstance(app, "wa_sdk_login_config");
    }

    @Test
    public void guestFromTilesThenCachedLoginThenLogout() throws Exception {
        assertNull(send(2));
        Dialog dialog = latestDialog();
        // Tiles are listed in layout order: `GUEST`, then `GOOGLE`.
        assertEquals(Arrays.asList("GUEST", "GOOGLE"), Rec.tiles(dialog));
        tile(dialog, "GUEST").performClick();
        JSONObject js = awaitJs(2);
        assertEquals(1, js.getInt("code"));
        String userId = js.getString("userId");
        assertEquals(userId, UserRoutes.userIdForToken(js.getString("token")));
        assertEquals("GUEST", js.getString("platform"));
        assertTrue(js.getBoolean("isGuestAccount"));
        assertFalse(dialog.isShowing());
        assertTrue(Rec.isLogin());
        // The token is persisted, which is what lets a later app start restore the session.
        assertEquals(js.getString("token"), loginPrefs().getString("wa_sdk_login_wa_token", ""));

        JSONObject cached = send(2);
        // A cached login answers straight away without building a new dialog.
        assertSame(dialog, latestDialog());
        assertEquals(1, cached.getInt("code"));
        assertEquals(userId, cached.getString("userId"));
        // A guest session's platform user id is the SDK client id.
        assertEquals(WASdkProperties.getInstance().getClientId(), WASdkLogin.getInstance().getLoginSession().getPlatformUserId());

        app.onClientMsg(new JSONObject().put("id", 4));
        assertFalse(Rec.isLogin());
        assertNull(WASdkLogin.getInstance().getLoginSession().getToken());
        // Logout blanks the stored token, so the next id-2 request must show a new dialog.
        assertEquals("", loginPrefs().getString("wa_sdk_login_wa_token", ""));
        assertNull(send(2));
        assertNotSame(dialog, latestDialog());
    }

    @Test
    public void closingTheDialogCancels() throws Exception {
        send(2);
        latestDialog().findViewById(R.id.wa_sdk_btn_login_close).performClick();
        JSONObject js = awaitJs(2);
        assertEquals(0, js.getInt("code"));
        // Closing answers code 0 with an empty message and no user fields.
        assertEquals("", js.getString("msg"));
        assertFalse(js.has("userId"));
    }

    @Test
    public void refusedStoredSessionGivesServerMessageAndIsForgotten() throws Exception {
        loginPrefs().saveString("wa_sdk_login_wa_token", "not-a-token");
        // A stored session the server will refuse, since the token was never issued.
        loginPrefs().saveString("wa_sdk_login_session", "{\"userId\":\"100000\"}");
        JSONObject js = send(2);
        assertEquals(0, js.getInt("code"));
        // The server's own message is passed through to the bridge.
        assertEquals("token invalid", js.getString("msg"));
        assertFalse(Rec.isLogin());
        // The refused session is forgotten, so the next request shows the dialog.
        assertNull(send(2));
    }

    @Test
    public void tokenTheServerCallsInvalidEndsTheSessionAndTellsTheListener() {
        Rec.guestLogin(app);
        Rec<WAResult> invalid = new Rec<>();
        WAUserProxy.setSessionInvalidListener("WINGA", invalid);
        // Corrupts only the in-memory token, so the next server call is the one that meets the
        // refusal.
        WASdkLogin.getInstance().getLoginSession().setToken("not-a-token");
        Rec<WAAccountResult> bound = new Rec<>();
        WAUserProxy.queryBoundAccount(bound);
        assertEquals(UserRoutes.CODE_TOKEN_INVALID, bound.await().code);
        // Any call refused with `CODE_TOKEN_INVALID` ends the session and passes the same code to
        // the listener registered for `"WINGA"`.
        assertEquals(UserRoutes.CODE_TOKEN_INVALID, invalid.code);
        assertFalse(Rec.isLogin());
    }

    @Test
    public void sessionSurvivesAppRestart() throws Exception {
        String userId = Rec.guestLogin(app).data.getUserId();
        // a new process: singletons gone, prefs kept
        SdkTestSupport.resetStatic(WASdkLogin.class, "instance");
        app = SdkTestSupport.startApp();
        SdkTestSupport.initSdk(app);
        // Initialization alone does not restore the session; `entryLoginInit` reads the saved
        // preferences.
        assertFalse(Rec.isLogin());
        WAUserProxy.entryLoginInit(app, app.getIntent());
        assertTrue(Rec.isLogin());
        assertEquals(userId, WASdkLogin.getInstance().getLoginSession().getUserId());
        JSONObject js = send(2);
        // The bridge login then answers with the restored user and no dialog.
        assertEquals(userId, js.getString("userId"));
    }
}
