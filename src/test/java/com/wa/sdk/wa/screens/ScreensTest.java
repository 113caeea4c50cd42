/*
 * Drives the SDK's screens under Robolectric in two ways: bridge requests sent as `{"id":n}` to
 * `SDKAppActivity.onClientMsg`, and direct `WAUserProxy` calls. It then checks the dialogs shown,
 * the activities started and the JS messages the bridge sends back. Each test starts from
 * `Rec.freshApp`, and `restoreParams` reopens the three client switches in
 * `CoreRoutes.clientParams` afterwards, because several tests close one and call `initSdk` again.
 * Deletion flows go through `deletionScreen`, which builds the recorded
 * `WAAccountDeletionActivity` by hand and returns its result to the app through
 * `onActivityResult`.
 */
package com.wa.sdk.wa.screens;

import static com.wa.sdk.SdkTestSupport.awaitJs;
import static com.wa.sdk.SdkTestSupport.initSdk;
import static com.wa.sdk.SdkTestSupport.jsMessages;
import static com.wa.sdk.SdkTestSupport.waitFor;
import static com.wa.sdk.wa.user.Rec.guestLogin;
import static com.wa.sdk.wa.user.Rec.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WebDialog;
import com.wa.sdk.wa.user.Rec;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


import sdkserver.CoreRoutes;
import sdkserver.UserRoutes;

/** Jobs 8 and 9 from the bridge, and job 13's screen calls (center, review, notice, deletion, login reminder). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private SDKAppActivity app;

    @Before
    public void setUp() {
        app = Rec.freshApp();
    }

    @After
    public void restoreParams() throws Exception {
        // `clientParams` is static and shared by every test, so a switch closed by one test would
        // stay closed for the next without this; 1 is the open value the other tests assume.
        CoreRoutes.clientParams.put("isOpenAccountDelete", 1).put("isOpenUserCenter", 1).put("deletingAccountRemind", 1);
    }

    private static String text(Dialog dialog, int id) {
        // The cast and the call on the found view fail the test if the id is not a `TextView` in
        // that dialog's layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private WALoginResult googleLogin(String sub) {
        Rec<WALoginResult> rec = new Rec<>();
        // Logs in through the `"WINGA"`/`"USR"` user component with a Google ID token whose
        // subject is `sub`, skipping the login dialog and its tiles.
        WAComponentFactory.<WAIUser>createComponent("WINGA", "USR").loginWA("GOOGLE", sub, Rec.googleIdToken(sub), rec, "", "");
        // `await` blocks until any callback fires, so `data` is null if the login ended in cancel
        // or error.
        return rec.await().data;
    }

    /** Runs the deletion screen the app started: confirm (then go to login) or back out; returns its result code. */
    private int deletionScreen(boolean confirm) {
        // Takes the next recorded start-for-result; if the app started nothing, this is null and
        // the next line fails the test.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(WAAccountDeletionActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from the app's own intent, so the screen sees whatever extras the app put in it.
        Activity screen = Robolectric.buildActivity(WAAccountDeletionActivity.class, started.intent).setup().get();
        Dialog dialog = latestDialog();
        // The screen's text names the user id of the current session.
        assertTrue(text(dialog, R.id.wa_sdk_tv_deletion_content).contains(WASdkLogin.getInstance().getLoginSession().getUserId()));
        if (confirm) {
            dialog.findViewById(R.id.wa_sdk_btn_deletion_confirm).performClick();
            // Confirming calls the server asynchronously, and the success page only turns visible
            // once it answers.
            waitFor(() -> dialog.findViewById(R.id.wa_layout_page_success).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, dialog.findViewById(R.id.wa_layout_page_confirm).getVisibility());
            assertTrue(text(dialog, R.id.wa_sdk_tv_deletion_dates).contains("will be deleted on"));
            dialog.findViewById(R.id.wa_btn_go_to_login).performClick();
        } else {
            // Cancelling the dialog is the back-out path, which ends the screen with
            // `RESULT_CANCELED` (see `deletionScreenBackOutCancels`).
            dialog.cancel();
        }
        waitFor(screen::isFinishing);
        int result = shadowOf(screen).getResultCode();
        // Hands the result back under the original request code, as the system would. This is what
        // lets the app finish the callback that is still waiting on the deletion screen.
        app.onActivityResult(started.requestCode, result, shadowOf(screen).getResultIntent());
        return result;
    }

    // job 8: the center shows the account; a switch sends switchLogin with the new account, a deletion sends logout
    @Test
    public void customerCenterSwitchesAccountAndDeletes() throws Exception {
        // Subject `"g-8"` is what the center's bound-accounts line must show.
        WALoginResult google = googleLogin("g-8");
        // Bridge id 9 opens the customer center.
        app.onClientMsg(new JSONObject("{\"id\":9}"));
        Dialog center = latestDialog();
        assertTrue(center.isShowing());
        assertEquals("User ID: " + google.getUserId() + "\nPlatform: GOOGLE\nBound accounts: GOOGLE (g-8)",
                text(center, R.id.wa_sdk_tv_cc_account));
        // The delete button shows because `isOpenAccountDelete` is open.
        assertEquals(View.VISIBLE, center.findViewById(R.id.wa_sdk_btn_cc_delete).getVisibility());

        center.findViewById(R.id.wa_sdk_btn_cc_switch).performClick();
        // `tile` moves the clock 1.1 s forward first, so the tile's click throttle does not
        // swallow the click.
        Rec.tile(latestDialog(), "GUEST").performClick();
        // The switch answers with bridge id 3. Its token must map on the server to the `userId` it
        // reports.
        JSONObject js = awaitJs(3);
        assertNotEquals(google.getUserId(), js.getString("userId"));
        assertEquals(js.getString("userId"), UserRoutes.userIdForToken(js.getString("token")));
        assertEquals("GUEST", js.getString("platform"));
        assertTrue(js.getBoolean("isGuestAccount"));
        // The open center refreshes its account text in place after the switch.
        assertTrue(text(center, R.id.wa_sdk_tv_cc_account).startsWith("User ID: " + js.getString("userId") + "\n"));

        // switching into the account already logged in is no change (getHelpRed's answer follows it on the GL thread)
        jsMessages().clear();
        center.findViewById(R.id.wa_sdk_btn_cc_switch).performClick();
        Rec.tile(latestDialog(), "GUEST").performClick();
        // Switching into the same guest still issues a new session token, so this waits until that
        // token has replaced the one in the id-3 answer.
        waitFor(() -> !js.optString("token").equals(WASdkLogin.getInstance().getLoginSession().getToken()));
        app.onClientMsg(new JSONObject("{\"id\":8}"));
        awaitJs(8);
        // The id-8 answer comes after any message the switch would send, so a count of 1 proves
        // the second switch sent no id-3 message.
        assertEquals(1, jsMessages().size());

        center.findViewById(R.id.wa_sdk_btn_cc_delete).performClick();
        assertEquals(Activity.RESULT_OK, deletionScreen(true));
        // After a confirmed deletion the bridge sends id 4 (logout), the center closes and the
        // session ends.
        awaitJs(4);
        assertFalse(center.isShowing());
        assertFalse(Rec.isLogin());
    }

    // job 9: feedback sends code 1 (and opens the help), rating code 2 (the store page), no thanks nothing
    @Test
    public void gameReviewAnswers() throws Exception {
        // The review needs a login (see `centerAndReviewNeedLogin`).
        guestLogin(app);
        jsMessages().clear();
        app.onClientMsg(new JSONObject("{\"id\":10}"));
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        // Neutral is feedback: code 1, then the help opens asynchronously as a `WebDialog`.
        review.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(1, awaitJs(10).getInt("code"));
        waitFor(() -> latestDialog() instanceof WebDialog);

        jsMessages().clear();
        app.onClientMsg(new JSONObject("{\"id\":10}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, awaitJs(10).getInt("code"));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        jsMessages().clear();
        app.onClientMsg(new JSONObject("{\"id\":10}"));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        last.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Negative only dismisses the dialog. The empty check runs after the dismissal, so the
        // no-thanks answer has finished by then.
        waitFor(() -> !last.isShowing());
        assertTrue(jsMessages().isEmpty());

        // no store app: rating reports the failure instead of throwing
        shadowOf(app.getApplication()).checkActivities(true);
        Rec<Boolean> rate = new Rec<>();
        WAUserProxy.openReview(app, rate);
        // Read without `await`: `openReview` reports the error before it returns.
        assertEquals(WACallback.CODE_API_NOT_SUPPORTED, rate.code);
    }

    // no one logged in: the center and the review do not open
    @Test
    public void centerAndReviewNeedLogin() {
        Rec<WAResult> center = new Rec<>();
        // Both refusals are read straight away, so the not-logged-in check answers before
        // returning.
        WAUserProxy.showCustomerCenter(app, null, center);
        assertEquals(WACallback.CODE_NOT_LOGIN, center.code);
        // A one-element array lets the anonymous callback hand the code back to the test.
        int[] error = new int[1];
        WAUserProxy.openGameReview(app, new WAGameReviewCallback() {
            @Override
            public void onError(int code, String msg) {
                error[0] = code;
            }

            @Override
            public void onOpenAiHelp() {
            }

            @Override
            public void onReject() {
            }

            @Override
            public void onReviewComplete() {
            }
        });
        assertEquals(WACallback.CODE_NOT_LOGIN, error[0]);
        // No review dialog was built at all, not merely one left hidden.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // the notice: a fresh short URL per request, shown in a WebDialog; needs login and the switch on
    @Test
    public void userCenterNotice() throws Exception {
        assertTrue(WAUserProxy.isOpenUserCenter());
        Rec<WAShortUrlResult> noLogin = new Rec<>();
        // The login check comes before any short-URL request.
        WAUserProxy.getUserCenterNotice(app, noLogin);
        assertEquals(WACallback.CODE_NOT_LOGIN, noLogin.code);

        guestLogin(app);
        Rec<WAShortUrlResult> data = new Rec<>();
        WAUserProxy.getUserCenterNotice(app, data);
        assertTrue(data.await().data.getShortUrl().startsWith("http://127.0.0.1:18765/sdkapi/s/"));
        Rec<WAShortUrlResult> ui = new Rec<>();
        WAUserProxy.showUserCenterNoticeUI(app, ui);
        String url = ui.await().data.getShortUrl();
        // The UI call fetches its own short URL, so two requests give two different URLs.
        assertNotEquals(data.data.getShortUrl(), url);
        WebDialog dialog = (WebDialog) latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", text(dialog, R.id.wa_ghgp_title_recharge));
        // The `WebView` loads exactly the URL the callback reports.
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());

        CoreRoutes.clientParams.put("isOpenUserCenter", 0);
        // `initSdk` is run again so the client reads the changed switch from the server.
        initSdk(app);
        assertFalse(WAUserProxy.isOpenUserCenter());
        Rec<WAShortUrlResult> closed = new Rec<>();
        WAUserProxy.showUserCenterNoticeUI(app, closed);
        // The closed switch is refused while the guest from the earlier part of this test is still
        // logged in.
        assertEquals(WACallback.CODE_USER_CENTER_CLOSED, closed.code);
    }

    // the four deletion calls refuse while the feature is closed, then without a login
    @Test
    public void deletionCallsNeedTheFeatureAndLogin() throws Exception {
        CoreRoutes.clientParams.put("isOpenAccountDelete", 0);
        // With the feature closed, no login is made, so the feature check alone must give the
        // refusal.
        initSdk(app);
        assertFalse(WAUserProxy.isOpenDeleteAccount());
        Rec<WADeleteResult> apply = new Rec<>();
        WAUserProxy.requestDeleteAccount(apply);
        Rec<WAResult> ui = new Rec<>();
        WAUserProxy.requestDeleteAccountUI(app, ui);
        Rec<WAResult> revoke = new Rec<>();
        WAUserProxy.cancelRequestDeleteAccount("", revoke);
        // The three calls answer at once, with the same error, code 400 and message.
        for (Rec<?> rec : new Rec<?>[]{apply, ui, revoke}) {
            assertEquals("error 400 account deletion function is close", rec.outcome + " " + rec.code + " " + rec.message);
        }

        // Any nonzero value seems to count as open here: 2 makes `isOpenDeleteAccount` true.
        CoreRoutes.clientParams.put("isOpenAccountDelete", 2);
        initSdk(app);
        assertTrue(WAUserProxy.isOpenDeleteAccount());
        apply = new Rec<>();
        WAUserProxy.requestDeleteAccount(apply);
        ui = new Rec<>();
        WAUserProxy.requestDeleteAccountUI(app, ui);
        for (Rec<?> rec : new Rec<?>[]{apply, ui}) {
            assertEquals("error 400 user not login", rec.outcome + " " + rec.code + " " + rec.message);
        }
        // The UI call is refused before it starts the deletion activity.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
    }

    // a request with an expired token is refreshed and sent again; revoke ends it
    @Test
    public void requestAndCancelDeletion() throws Exception {
        String token = guestLogin(app).data.getToken();
        // Moves the server clock 1 s past the token lifetime, so the stored token has expired.
        UserRoutes.advanceClock(UserRoutes.TOKEN_TTL + 1000);
        Rec<WADeleteResult> apply = new Rec<>();
        WAUserProxy.requestDeleteAccount(apply);
        assertEquals("success", apply.await().outcome);
        // Success with a different session token shows the SDK refreshed the token and sent the
        // request again.
        assertNotEquals(token, WASdkLogin.getInstance().getLoginSession().getToken());

        Rec<WAResult> revoke = new Rec<>();
        // An empty string is accepted as the first argument.
        WAUserProxy.cancelRequestDeleteAccount("", revoke);
        assertEquals("success", revoke.await().outcome);
    }

    // without the login reminder a login leaves the request pending, as the deletion screen says
    @Test
    public void withoutReminderALoginKeepsTheRequest() throws Exception {
        // With the reminder off, `initSdk` is run again so the client reads the switch.
        CoreRoutes.clientParams.put("deletingAccountRemind", 0);
        initSdk(app);
        guestLogin(app);
        // The callback is not inspected. Only the screen's result matters here.
        WAUserProxy.requestDeleteAccountUI(app, new Rec<>());
        assertEquals(Activity.RESULT_OK, deletionScreen(true));
        // The deletion screen's dialog is still the latest one, and with the reminder off its text
        // warns that a login does not cancel the request.
        assertTrue(text(latestDialog(), R.id.wa_sdk_tv_deletion_content).endsWith("does not cancel the request."));
        assertEquals("account is waiting for deletion", guestLogin(app).message);
        // A second login gives the same message, so the first login did not clear the pending
        // request.
        assertEquals("account is waiting for deletion", guestLogin(app).message);
    }

    // backing out of the deletion screen cancels and keeps the account
    @Test
    public void deletionScreenBackOutCancels() {
        guestLogin(app);
        Rec<WAResult> ui = new Rec<>();
        WAUserProxy.requestDeleteAccountUI(app, ui);
        // `RESULT_CANCELED` reaches the waiting callback as `onCancel`.
        assertEquals(Activity.RESULT_CANCELED, deletionScreen(false));
        assertEquals("cancel", ui.outcome);
        assertTrue(Rec.isLogin());
    }

    // a login meeting an account inside its deletion buffer: the reminder cancels or continues the login
    @Test
    public void loginReminderForPendingDeletion() {
        String userId = guestLogin(app).data.getUserId();
        Rec<WADeleteResult> apply = new Rec<>();
        WAUserProxy.requestDeleteAccount(apply);
        apply.await();
        // The logout makes the next login meet an account inside its deletion buffer.
        WAUserProxy.logout();

        Rec<WALoginResult> cancelled = new Rec<>();
        WAUserProxy.login(app, "GUEST", cancelled, null);
        // The reminder appears only after the login has reached the server.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(reminder);
        assertEquals("Account pending deletion", shadow.getTitle().toString());
        Spanned message = (Spanned) shadow.getMessage();
        int at = message.toString().indexOf(userId);
        ForegroundColorSpan[] spans = message.getSpans(at, at + userId.length(), ForegroundColorSpan.class);
        // The last span covering the user id must color it red; the id is located by searching the
        // message text.
        assertEquals(android.graphics.Color.RED, spans[spans.length - 1].getForegroundColor());
        // Negative cancels the whole login: the callback gets `onCancel` and no session is kept.
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel", cancelled.await().outcome);
        assertFalse(Rec.isLogin());

        // Clears the old reminder so the next `waitFor` can only match a new dialog.
        ShadowAlertDialog.reset();
        Rec<WALoginResult> continued = new Rec<>();
        WAUserProxy.login(app, "GUEST", continued, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Positive continues the login into the same account, with message `"success"`.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(userId, continued.await().data.getUserId());
        assertEquals("success", continued.message);
        assertTrue(Rec.isLogin());

        // continuing revoked the deletion: the next login meets no reminder
        WAUserProxy.logout();
        ShadowAlertDialog.reset();
        Rec<WALoginResult> again = new Rec<>();
        WAUserProxy.login(app, "GUEST", again, null);
        assertEquals(userId, again.await().data.getUserId());
        // The reset above means a null here proves no reminder was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
