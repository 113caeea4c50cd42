/*
 * Robolectric tests of the customer-service help. Each test sets the isOpenAiHelp client parameter
 * in the server's CoreRoutes, starts and initializes the app, and sends JS messages by id through
 * onClientMsg. It then checks the dialog, toast or JS reply that results. The client parameters
 * are static and shared, so the test that turns the switch off relies on restore to turn it back
 * on afterwards. The Callback base fails the test on any outcome a test does not override, so each
 * test names the single result it expects.
 */
package com.wa.sdk.csc;

import static com.wa.sdk.SdkTestSupport.awaitJs;
import static com.wa.sdk.SdkTestSupport.initSdk;
import static com.wa.sdk.SdkTestSupport.startApp;
import static com.wa.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import sdkserver.CoreRoutes;
import sdkserver.CscRoutes;
import sdkserver.UserRoutes;

@RunWith(RobolectricTestRunner.class)
public class WACscProxyTest {

    @After
    public void restore() throws Exception {
        // Runs after every test because clientParams is static: a test that set the switch to 0
        // would otherwise leave help off for the tests that follow.
        CoreRoutes.clientParams.put("isOpenAiHelp", 1);
    }

    /**
     * The switch is put first so that it is already in the client parameters when startApp and
     * initSdk run.
     */
    private SDKAppActivity appWithAiHelp(int open) throws Exception {
        CoreRoutes.clientParams.put("isOpenAiHelp", open);
        SDKAppActivity app = startApp();
        initSdk(app);
        return app;
    }

    // job 6, switched on: the help opens in a WebDialog at the address the client parameters give
    @Test
    public void aiHelpOpensHelpPage() throws Exception {
        SDKAppActivity app = appWithAiHelp(1);
        app.onClientMsg(new JSONObject("{id:7}"));
        // The dialog opens after the message is handled, so the test polls until the latest dialog
        // is a WebDialog before reading its views.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Customer Service", ((TextView) dialog.findViewById(R.id.wa_ghgp_title_recharge)).getText().toString());
        WebView web = dialog.findViewById(R.id.webview);
        // The WebView must have loaded exactly the aiHelpUrl client parameter, not just any page.
        assertEquals(CoreRoutes.clientParams.getString("aiHelpUrl"), shadowOf(web).getLastLoadedUrl());
    }

    // job 6, switched off: only the toast
    @Test
    public void aiHelpSwitchedOffShowsToast() throws Exception {
        SDKAppActivity app = appWithAiHelp(0);
        assertFalse(WACscProxy.isOpenAiHelp());
        app.onClientMsg(new JSONObject("{id:7}"));
        assertEquals("AiHelp unopened", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no help WebDialog may have been shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof WebDialog);
    }

    // job 7: the logged-in player's unread help messages reach JS as redCount, an expired token refreshed on the way
    @Test
    public void getHelpRedSendsUnreadCount() throws Exception {
        SDKAppActivity app = appWithAiHelp(1);
        // A one-element array lets the anonymous callback store its result, since captured locals
        // must be effectively final.
        WALoginResult[] login = new WALoginResult[1];
        WAUserProxy.login(app, "GUEST", new Callback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String msg, WALoginResult result) {
                login[0] = result;
            }
        }, null);
        waitFor(() -> login[0] != null);
        // Two unread messages are stored under the logged-in user's id, so the expected redCount
        // is 2.
        CscRoutes.unreadMessages.put(login[0].getUserId(), Arrays.asList("Your refund is done", "Anything else?"));
        // Moves the server clock one minute past the token lifetime, so the count request meets an
        // expired token and must refresh it before the reply arrives.
        UserRoutes.advanceClock(UserRoutes.TOKEN_TTL + 60_000);
        app.onClientMsg(new JSONObject("{id:8}"));
        assertEquals(2, awaitJs(8).getInt("redCount"));
    }

    // job 18: without a login the count is refused before any request
    @Test
    public void unreadCountNeedsLogin() throws Exception {
        appWithAiHelp(1);
        int[] code = new int[1];
        // Only onError is overridden, so a success or cancel throws through the base class. The
        // code is read right after the call without waiting, so the refusal has to happen
        // synchronously.
        WACscProxy.getUnreadMessageCount(new Callback<Integer>() {
            @Override
            public void onError(int c, String msg, Integer data, Throwable t) {
                code[0] = c;
            }
        });
        assertEquals(WACallback.CODE_NOT_LOGIN, code[0]);
    }

    /**
     * Every method throws AssertionError, so a test that overrides only the outcome it expects
     * fails loudly on any other.
     */
    private abstract static class Callback<T> implements WACallback<T> {
        @Override
        public void onSuccess(int code, String msg, T data) {
            throw new AssertionError("unexpected success");
        }

        @Override
        public void onCancel() {
            throw new AssertionError("cancelled");
        }

        @Override
        public void onError(int code, String msg, T data, Throwable t) {
            throw new AssertionError("error " + code + " " + msg);
        }
    }
}
