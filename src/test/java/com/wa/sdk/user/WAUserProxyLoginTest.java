/*
 * Exercises the login and account calls of WAUserProxy against the local user server in
 * UserRoutes, with each test starting from Rec.freshApp(). Callbacks are Rec objects, and the
 * asserts read their outcome, code, data and calls after await(); guestLogin gives a logged-in
 * guest to tests that need one. Many checks read the state the calls leave behind: the user id in
 * WASdkProperties, the session in WASdkLogin, the "wa_sdk_login_config" preferences and the latest
 * dialog. UserRoutes.advanceClock moves the server clock so that token expiry and the refresh
 * limit are reached without waiting.
 */
package com.wa.sdk.user;

import static com.wa.sdk.wa.user.Rec.googleIdToken;
import static com.wa.sdk.wa.user.Rec.guestLogin;
import static com.wa.sdk.wa.user.Rec.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WALoginResultV2;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.user.Rec;
import com.wa.sdk.wa.user.WASdkLogin;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.UserRoutes;

/** Job 13's login and account calls through WAUserProxy, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WAUserProxyLoginTest {
    private SDKAppActivity app;

    @Before
    public void setUp() {
        app = Rec.freshApp();
    }

    private static WAIUser waUser() {
        return WAComponentFactory.createComponent("WINGA", "USR");
    }

    @Test
    public void loginByChannelTellsObserversAndWingaShowsTheDialog() {
        List<String> seen = new ArrayList<>();
        waUser().registerUserObserver(new WAUserObserver() {
            @Override
            public void onLogin(WALoginResult result) {
                seen.add("login " + result.getUserId());
            }

            @Override
            public void onUpdateGameUserId(String gameUserId) {
                seen.add("game " + gameUserId);
            }

            @Override
            public void onFirstEnterGame() {
            }
        });
        Rec<WALoginResultV2> rec = new Rec<>();
        // A guest login through loginV2 sets the global user id and tells the registered observer
        // once, which gives the first entry in seen.
        WAUserProxy.loginV2(app, "GUEST", rec, null);
        WALoginResultV2 result = rec.await().data;
        assertTrue(result.getIsGuestAccount());
        assertEquals(result.getUserId(), WASdkProperties.getInstance().getUserId());
        // Setting the game user id on the properties is what reaches onUpdateGameUserId and adds
        // the second entry.
        WASdkProperties.getInstance().setGameUserId("role-7");
        SdkTestSupport.waitFor(() -> seen.size() == 2);
        assertEquals("[login " + result.getUserId() + ", game role-7]", seen.toString());

        // The "WINGA" channel only opens its login dialog, and the current channel then reads
        // "GOOGLE", not the one passed in.
        WAUserProxy.login(app, "WINGA", new Rec<>(), null);
        assertTrue(latestDialog().isShowing());
        assertEquals("GOOGLE", WAUserProxy.getCurrChannel());
        WAUserProxy.setLoginFlowType(2);
        // The flow type is saved under "wa_sdk_login_flow" in the login config preferences; the 1
        // is only the default for a missing key.
        assertEquals(2, WASharedPrefHelper.newInstance(app, "wa_sdk_login_config").getInt("wa_sdk_login_flow", 1));
    }

    @Test
    public void loginUIIsThrottledFor1500ms() {
        Rec<WALoginResult> first = new Rec<>();
        WAUserProxy.loginUI(app, false, first);
        Dialog dialog = latestDialog();
        Rec<WALoginResultV2> blocked = new Rec<>();
        // Within 1500 ms of the first loginUI, a second call opens no new dialog.
        WAUserProxy.loginUIV2(app, false, blocked);
        assertSame(dialog, latestDialog());
        // Moving the last allowed time back 1600 ms, past the 1500 ms window, lets the next call
        // open a fresh dialog.
        Rec.allowLoginUI(System.currentTimeMillis() - 1600);
        WAUserProxy.loginUIV2(app, false, blocked);
        assertNotSame(dialog, latestDialog());
        // The cancel reaches the callback that opened this dialog exactly once; the blocked
        // earlier call never answered, and the first callback hears nothing because its dialog was
        // never closed.
        latestDialog().cancel();
        assertEquals("cancel", blocked.await().outcome);
        assertEquals(1, blocked.calls);
        assertNull(first.outcome);
    }

    @Test
    public void newAccountSwitchAccountAndTheChangeListener() {
        String first = guestLogin(app).data.getUserId();
        Rec<WALoginResult> changes = new Rec<>();
        WAUserProxy.setSuspendWindowChangeAccountListener(app, "WINGA", changes);
        Rec<WALoginResult> created = new Rec<>();
        // A new account gets a new user id and also fires the change listener set just before,
        // with that same id.
        WAUserProxy.createNewAccount(created);
        String second = created.await().data.getUserId();
        assertNotEquals(first, second);
        assertEquals(second, changes.data.getUserId());
        Rec<WALoginResult> switched = new Rec<>();
        // Switching to the guest channel keeps the new account, and the change listener is not
        // called again.
        WAUserProxy.switchAccount(app, "GUEST", switched);
        assertEquals(second, switched.await().data.getUserId());
        assertEquals(1, changes.calls);

        // Clearing the cache resets the user id to "-1", and allowLoginUI(0) lifts the 1500 ms
        // block so loginUI can show its dialog.
        WAUserProxy.clearLoginCache();
        assertEquals("-1", WASdkProperties.getInstance().getUserId());
        Rec.allowLoginUI(0);
        WAUserProxy.loginUI(app, true, new Rec<>());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() {
        WALoginResult login = guestLogin(app).data;
        UserRoutes.setRealNameStatus(login.getUserId(), 1);
        // A minute past the token lifetime, the stored token has expired, so the query has to
        // refresh it before it can succeed.
        UserRoutes.advanceClock(UserRoutes.TOKEN_TTL + 60_000);
        Rec<Integer> state = new Rec<>();
        WAUserProxy.queryLoginUserAuthenticateState(app, "WINGA", state);
        assertEquals(Integer.valueOf(1), state.await().data);
        // The refresh swaps tokens: the old one no longer maps to a user on the server, while the
        // new one maps to the same user and is stored in the login preferences.
        String token = WASdkLogin.getInstance().getLoginSession().getToken();
        assertNotEquals(login.getToken(), token);
        assertNull(UserRoutes.userIdForToken(login.getToken()));
        assertEquals(login.getUserId(), UserRoutes.userIdForToken(token));
        assertEquals(token, WASharedPrefHelper.newInstance(app, "wa_sdk_login_config").getString("wa_sdk_login_wa_token", ""));

        Rec<WACertificationInfo> info = new Rec<>();
        WAUserProxy.queryUserCertificationInfo(app, "GUEST", info);
        // The certification query also copies the real-name status into the login session.
        assertEquals(1, info.await().data.getRealNameStatus());
        assertEquals(1, WASdkLogin.getInstance().getLoginSession().getUserRealNameStatus());
    }

    @Test
    public void failedRefreshEndsTheSessionAndTellsTheListener() {
        guestLogin(app);
        Rec<WAUser> account = new Rec<>();
        WAUserProxy.getAccountInfo(app, "WINGA", account);
        assertEquals(WASdkProperties.getInstance().getUserId(), account.await().data.getId());
        // A guest session offers no identity check.
        assertFalse(WAUserProxy.canCheckIdentity());
        Rec<WAResult> invalid = new Rec<>();
        WAUserProxy.setSessionInvalidListener("WINGA", invalid);
        // An hour past the refresh limit the token cannot be renewed, so the query fails and the
        // session-invalid listener gets CODE_TOKEN_INVALID.
        UserRoutes.advanceClock(UserRoutes.REFRESH_LIMIT + 3600_000);
        Rec<WACertificationInfo> info = new Rec<>();
        WAUserProxy.queryUserCertificationInfo(app, "WINGA", info);
        assertEquals("error", info.await().outcome);
        assertEquals(UserRoutes.CODE_TOKEN_INVALID, invalid.code);
        // The failure ends the session, so account info then answers -202, the same not-logged-in
        // code the pay bridge reports.
        assertFalse(Rec.isLogin());
        Rec<WAUser> none = new Rec<>();
        WAUserProxy.getAccountInfo(app, "WINGA", none);
        assertEquals(-202, none.await().code);
    }

    @Test
    public void platformLoginAndBoundAccounts() {
        Rec<WALoginResult> rec = new Rec<>();
        // Logging in straight with a platform user id and its id token gives a non-guest account
        // bound to that platform.
        waUser().loginWA("GOOGLE", "g-1", googleIdToken("g-1"), rec, "", "{}");
        WALoginResult login = rec.await().data;
        assertFalse(login.isGuestAccount());
        assertEquals("GOOGLE", login.getPlatform());
        assertTrue(WAUserProxy.isBoundPlatformAccount());
        Rec<WAAccountResult> bound = new Rec<>();
        WAUserProxy.queryBoundAccount(bound);
        // Bound accounts are compared through WABindResult.toString(), so any change to that
        // format breaks this check.
        assertEquals("[WABindResult{userId='" + login.getUserId() + "', platform='GOOGLE', platformUserId='g-1'}]",
                bound.await().data.getAccounts().toString());

        // The waitFor covers account text that may only show up after the dialog opens; the Unbind
        // check runs once it is there.
        WAUserProxy.openAccountManager(app, null);
        SdkTestSupport.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("GOOGLE: g-1"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Unbind"));
    }

    /**
     * Gathers the text of every TextView in the dialog's view tree, depth-first in child order.
     */
    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * Recurses into each ViewGroup's children; views that are neither a TextView nor a ViewGroup
     * add nothing.
     */
    private static void collect(android.view.View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void bindingNeedsABindablePlatform() {
        guestLogin(app);
        assertFalse(WAUserProxy.isBoundPlatformAccount());
        BindRec guest = new BindRec();
        // Guest is not a platform that can be bound, and binding to it answers -102.
        WAUserProxy.bindingAccount(app, "GUEST", null, guest);
        assertEquals(-102, guest.await().code);
        // no Google account on this device: the platform sign-in fails and nothing is bound
        BindRec google = new BindRec();
        WAUserProxy.bindingAccount(app, "GOOGLE", null, google);
        assertNotEquals("success", google.await().outcome);
        assertFalse(WAUserProxy.isBoundPlatformAccount());
    }

    /**
     * Rec with WABindCallback added, so one object records the result and is the callback type
     * that bindingAccount takes.
     */
    static class BindRec extends Rec<WABindResult> implements WABindCallback {
    }

    @Test
    public void submitRoleDataReachesTheServer() {
        String userId = guestLogin(app).data.getUserId();
        Map<String, Object> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("gameUserId", "r1");
        role.put("roleName", "Hero");
        WAUserProxy.submitRoleData("WINGA", app, role);
        // The role reaches the server some time after submitRoleData returns, so the test waits
        // for the "serverId|gameUserId" key "s1|r1".
        SdkTestSupport.waitFor(() -> UserRoutes.rolesOf(userId).containsKey("s1|r1"));
        assertEquals("Hero", UserRoutes.rolesOf(userId).get("s1|r1").optString("roleName"));
    }
}
