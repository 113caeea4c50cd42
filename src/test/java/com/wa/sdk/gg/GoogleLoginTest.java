/*
 * Robolectric tests of Google sign-in through the credential manager, its fallback to the legacy
 * sign-in screen, and the WA server login that follows. setUp clears the GoogleLogin and
 * LegacyGoogleLogin singletons, builds a fresh app and empties the events recorded by the server.
 * Tests either log in through WAUserProxy or hand a GoogleCredentialCallback a response or
 * exception directly. Outcomes are read from Rec recorders, from the tracked login events, from
 * the log lines that name each sign-in attempt, and from the preference that makes the next
 * sign-in offer all accounts.
 */
package com.wa.sdk.gg;

import static com.wa.sdk.SdkTestSupport.awaitJs;
import static com.wa.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.wa.sdk.SdkTestSupport;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.user.Rec;

import org.cocos2dx.javascript.sdk.wing.SDKAppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.TrackRoutes;
import sdkserver.UserRoutes;

/** Job 16 and the GOOGLE parts of jobs 2 and 13: Google sign-in ending in the WA server login. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    /**
     * Start of the error message when sign-in finds no usable account; tests compare only this
     * prefix.
     */
    private static final String NO_ACCOUNT = "sign in failed, please login google account first and try again. NoCredentialException";
    private SDKAppActivity app;

    @Before
    public void setUp() {
        SdkTestSupport.resetStatic(GoogleLogin.class, "instance");
        SdkTestSupport.resetStatic(LegacyGoogleLogin.class, "instance");
        app = Rec.freshApp();
        TrackRoutes.events.clear();
        // The tests read the sign-in flows from the log, so debug logging is switched on here and
        // off again in tearDown.
        LogUtil.setDebugMode(true);
    }

    @After
    public void tearDown() {
        LogUtil.setDebugMode(false);
    }

    @Test
    public void loginTileEndsAfterTheRetriesInTheError() throws Exception {
        // Old JS messages are removed so that the reply awaited for id 2 comes from this click.
        SdkTestSupport.jsMessages().clear();
        app.onClientMsg(new JSONObject().put("id", 2));
        // a tile ignores clicks within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no account, the GOOGLE tile's sign-in runs through all its retries. The JS reply
        // still carries code 0, with the no-account message.
        Rec.tile(Rec.latestDialog(), "GOOGLE").performClick();
        JSONObject js = awaitJs(2);
        assertEquals(0, js.getInt("code"));
        assertTrue(js.getString("msg").startsWith(NO_ACCOUNT));
        // Sorted, the four tracked codes are three empty ones for the started logins and "-1" for
        // the one answer, since an empty string sorts before "-1".
        assertEquals(Arrays.asList("", "", "", "-1"), tracked(4));
    }

    @Test
    public void proxyLoginRetriesWithAllAccountsThenTheButtonFlow() {
        Rec<WALoginResult> rec = login();
        assertEquals("error", rec.outcome);
        assertEquals(400, rec.code);
        assertTrue(rec.message.startsWith(NO_ACCOUNT));
        // Three attempts in order: standard with the account filter, standard with all accounts,
        // then the button flow. Afterwards the preference says to show all accounts.
        assertEquals(Arrays.asList("standard flow. isShowAll:false", "standard flow. isShowAll:true", "button flow. isShowAll:true"), attempts());
        assertTrue(showAllAccounts());
        // the next login remembers that no account was authorized and starts with all of them
        ShadowLog.clear();
        assertEquals(400, login().code);
        // Because the preference is already true, the filtered standard attempt is skipped,
        // leaving two attempts instead of three.
        assertEquals(Arrays.asList("standard flow. isShowAll:true", "button flow. isShowAll:true"), attempts());
        // logout clears the credential state and offers all accounts next time
        setShowAllAccounts(false);
        WAUserProxy.logout();
        assertTrue(showAllAccounts());
        // The credential is cleared asynchronously, so the test waits for the log line that
        // reports it.
        waitFor(() -> ShadowLog.getLogsForTag("WA_INTERFACE_4.9.0").stream().anyMatch(l -> l.msg.endsWith("clear google credential success.")));

        Rec<WALoginResult> noActivity = new Rec<>();
        WAUserProxy.login(null, "GOOGLE", noActivity, null);
        assertEquals(400, noActivity.await().code);
        assertEquals("activity is null", noActivity.message);
    }

    @Test
    public void googleCredentialLogsInOnTheServerWithGoogle() throws Exception {
        // Set to true so that a later assertion can show a successful server login resets it to
        // false.
        setShowAllAccounts(true);
        Rec<WALoginResult> rec = new Rec<>();
        // Hands the callback a credential response directly, bypassing the credential manager;
        // isFromButton false means the server login follows.
        credentialCallback(rec, false).onResult(new GetCredentialResponse(credential("1170001")));
        WALoginResult result = rec.await().data;
        assertEquals("success", rec.outcome);
        assertEquals("GOOGLE", result.getPlatform());
        assertEquals("1170001", result.getPlatformUserId());
        // The server must map the returned token to the returned user id, which shows the server
        // login really ran.
        assertEquals(result.getUserId(), UserRoutes.userIdForToken(result.getToken()));
        assertTrue(Rec.isLogin());
        assertFalse(showAllAccounts());
        // Only a single code, 200, is tracked; no started-login event is recorded because the
        // callback was invoked directly.
        assertEquals(Arrays.asList("200"), tracked(1));

        Rec<WAUser> info = new Rec<>();
        WAUserProxy.getAccountInfo(app, "GOOGLE", info);
        // Account info comes from the stored Google credential: the id is the token's subject, and
        // the picture is the path part of the profile picture URI.
        assertEquals("1170001", info.await().data.getId());
        assertEquals("Ann Lee", info.data.getName());
        assertEquals("/a/photo.png", info.data.getPicture());

        // started from a button: the Google result itself, without the server login
        Rec<WALoginResult> button = new Rec<>();
        credentialCallback(button, true).onResult(new GetCredentialResponse(credential("1170002")));
        assertEquals("login google account success", button.await().message);
        // In the button case the user id field holds the display name and the token is null, since
        // no server login ran.
        assertEquals("Ann Lee", button.data.getUserId());
        assertNull(button.data.getToken());

        Rec<WALoginResult> other = new Rec<>();
        // A credential of another type is refused with 400 before any server call.
        credentialCallback(other, false).onResult(new GetCredentialResponse(new CustomCredential("password", new Bundle())));
        assertEquals(400, other.await().code);
        assertEquals("credential is not ID_TOKEN_CREDENTIAL", other.message);
    }

    @Test
    public void cancelAndOtherErrorsEndTheLogin() {
        Rec<WALoginResult> cancel = new Rec<>();
        // A cancellation exception ends the login as cancel rather than as an error.
        credentialCallback(cancel, false).onError(new GetCredentialCancellationException("user closed it"));
        assertEquals("cancel", cancel.await().outcome);
        Rec<WALoginResult> failure = new Rec<>();
        credentialCallback(failure, false).onError(new GetCredentialException("timeout") {
        });
        assertEquals(400, failure.await().code);
        assertTrue(failure.message.startsWith("sign in failed, please ensure a stable internet connection"));
        // Sorted codes: "-1" from the generic failure and "-100" from the cancel, the same cancel
        // code the fallback test tracks.
        assertEquals(Arrays.asList("-1", "-100"), tracked(2));
        // No attempt lines are logged, because the callbacks were invoked without starting a
        // sign-in.
        assertTrue(attempts().isEmpty());
    }

    @Test
    public void providerConfigurationFallsBackToLegacySignIn() throws Exception {
        Rec<WALoginResult> cancel = new Rec<>();
        // A provider configuration error makes the callback open the legacy sign-in screen for a
        // result, instead of failing.
        credentialCallback(cancel, false).onError(new GetCredentialProviderConfigurationException("no provider"));
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", screen.intent.getAction());
        // Cancelling that screen ends the login as cancel and stores no Google account, so
        // getAccountInfo then fails with 400.
        app.onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", cancel.await().outcome);
        assertEquals(Arrays.asList("-100"), tracked(1));
        Rec<WAUser> none = new Rec<>();
        WAUserProxy.getAccountInfo(app, "GOOGLE", none);
        assertEquals(400, none.await().code);

        // Play services' screen stores the chosen account and answers RESULT_OK
        Rec<WALoginResult> rec = new Rec<>();
        credentialCallback(rec, false).onError(new GetCredentialProviderConfigurationException("no provider"));
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        // Stores the chosen account as a JSON string with id, tokenId and displayName under the
        // preference key the legacy sign-in uses, before the screen answers RESULT_OK.
        app.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE).edit().putString("defaultGoogleSignInAccount",
                new JSONObject().put("id", "2220001").put("tokenId", Rec.googleIdToken("2220001")).put("displayName", "Bo").toString()).commit();
        app.onActivityResult(shadowOf(app).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent());
        assertEquals("2220001", rec.await().data.getPlatformUserId());
        // As with the credential path, the server must map the returned token to the returned
        // user, so a server login followed the legacy sign-in.
        assertEquals(rec.data.getUserId(), UserRoutes.userIdForToken(rec.data.getToken()));
        Rec<WAUser> info = new Rec<>();
        WAUserProxy.getAccountInfo(app, "GOOGLE", info);
        assertEquals("Bo", info.await().data.getName());

        // logout clears the credentials: all accounts are offered next time
        WAUserProxy.logout();
        assertTrue(showAllAccounts());
    }

    @Test
    public void openReviewOpensTheStorePage() {
        Rec<Boolean> rec = new Rec<>();
        WAUserProxy.openReview(app, rec);
        // Succeeds with true and starts a view intent for this app's package page in the store.
        assertTrue(rec.await().data);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }

    /**
     * Logs in through WAUserProxy with a null final argument and blocks until the recorder holds
     * an outcome.
     */
    private Rec<WALoginResult> login() {
        Rec<WALoginResult> rec = new Rec<>();
        WAUserProxy.login(app, "GOOGLE", rec, null);
        return rec.await();
    }

    /**
     * Builds the callback around the shared GoogleLogin instance and this app. With isFromButton
     * true, a successful credential returns the Google result without a server login.
     */
    private GoogleCredentialCallback credentialCallback(Rec<WALoginResult> rec, boolean isFromButton) {
        return new GoogleCredentialCallback(GoogleLogin.getInstance(), rec, isFromButton, app, null, false, false);
    }

    /**
     * Writes the flag in the wa_sdk_config preferences that makes the next sign-in offer all
     * accounts; reading it back defaults to false.
     */
    private void setShowAllAccounts(boolean value) {
        WASharedPrefHelper.newInstance(app, "wa_sdk_config").saveBoolean("sp_key_credential_show_all_account", value);
    }

    private boolean showAllAccounts() {
        return WASharedPrefHelper.newInstance(app, "wa_sdk_config").getBoolean("sp_key_credential_show_all_account", false);
    }

    /** The flows of the sign-in attempts, from GoogleLogin's log. */
    private static List<String> attempts() {
        // Collects, in log order, the text after the fixed start prefix, such as "standard flow.
        // isShowAll:false".
        List<String> flows = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WA_INTERFACE_4.9.0")) {
            if (item.msg.startsWith("CredentialLogin: start google sign in with ")) {
                flows.add(item.msg.substring("CredentialLogin: start google sign in with ".length()));
            }
        }
        return flows;
    }

    /**
     * Waits for the login events sent to the server: "" for each started login, the code of each
     * answer; sorted, as they are sent in parallel.
     */
    private static List<String> tracked(int count) {
        List<String> codes = new ArrayList<>();
        waitFor(() -> {
            // Rebuilt on each poll, so events seen in an earlier poll are not counted twice. Each
            // matching event must name GOOGLE as its platform, or the poll throws.
            codes.clear();
            for (JSONObject event : TrackRoutes.events) {
                if (event.optString("eventName").matches("ghw_initiated_platform_login|ghw_post_third_party_login")) {
                    assertEquals("GOOGLE", event.optJSONObject("eventParams").optString("platform"));
                    codes.add(event.optJSONObject("eventParams").optString("code"));
                }
            }
            return codes.size() >= count;
        });
        // Natural string order puts empty codes first, then "-1" before "-100" (prefix first), and
        // "200" after the negative ones.
        codes.sort(null);
        return codes;
    }

    private static GoogleIdTokenCredential credential(String sub) throws Exception {
        // Fills the bundle keys that GoogleIdTokenCredential.createFrom reads. The result carries
        // a token made by Rec.googleIdToken for the given subject, which becomes the platform user
        // id.
        String key = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_";
        Bundle data = new Bundle();
        data.putString(key + "ID", "ann@example.com");
        data.putString(key + "ID_TOKEN", Rec.googleIdToken(sub));
        data.putString(key + "DISPLAY_NAME", "Ann Lee");
        data.putParcelable(key + "PROFILE_PICTURE_URI", Uri.parse("https://photos.example.com/a/photo.png"));
        return GoogleIdTokenCredential.createFrom(data);
    }
}
