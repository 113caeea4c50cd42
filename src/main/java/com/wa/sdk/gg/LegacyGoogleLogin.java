/*
 * The older Google sign-in, through Play services' GoogleSignInClient, used when the Credential
 * Manager has no provider on the device (GoogleCredentialCallback falls back here with the same
 * arguments). An account already signed in to the app is used at once; otherwise Play services'
 * sign-in screen is opened and its activity result, routed by WACommonProxy.onActivityResult,
 * finishes the login. Like the Credential Manager path, the result goes straight to the caller for
 * button-started calls and on to the WA server login otherwise, and non-button calls are tracked.
 */
package com.wa.sdk.gg;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

public class LegacyGoogleLogin {
    /**
     * Request code of the sign-in screen; WACallbackManagerImpl.RequestCodeOffset's codes start at
     * 0x7a00 and this stays clear of them.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0x7a80;
    private static LegacyGoogleLogin instance;
    /**
     * The client of the last signIn; signOut needs it, and does nothing before the first signIn.
     */
    private GoogleSignInClient client;

    private LegacyGoogleLogin() {
    }

    public static synchronized LegacyGoogleLogin getInstance() {
        if (instance == null) {
            instance = new LegacyGoogleLogin();
        }
        return instance;
    }

    public void signIn(final Activity activity, final boolean isFromButton, final WACallback<WALoginResult> callback, final String clientGaid) {
        GoogleLogin googleLogin = GoogleLogin.getInstance();
        int identifier = activity.getResources().getIdentifier("google_server_client_id", "string", activity.getPackageName());
        if (identifier == 0) {
            googleLogin.reportError(callback, "string resource named \"google_server_client_id\" not found");
            return;
        }
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(identifier)).build();
        this.client = GoogleSignIn.getClient(activity, options);
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            finishSignIn(account, activity, isFromButton, callback, clientGaid);
            return;
        }
        // The sign-in screen answers RESULT_OK once it has stored the chosen account; otherwise the
        // player left it without one, which is a cancel.
        WACallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE_SIGN_IN, (resultCode, data) -> {
            GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(activity);
            if (resultCode == Activity.RESULT_OK && signedIn != null) {
                finishSignIn(signedIn, activity, isFromButton, callback, clientGaid);
            } else {
                LogUtil.d(googleLogin, "legacy sign in failed: cancel google login.");
                if (!isFromButton) {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-100");
                }
                if (callback != null) {
                    callback.onCancel();
                }
            }
            return true;
        });
        LogUtil.d(googleLogin, "start legacy google sign in.");
        activity.startActivityForResult(this.client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * The same result GoogleCredentialCallback builds from a credential: the account id as the
     * platform user id, its ID token as the platform token, the display name as the user id.
     */
    private void finishSignIn(GoogleSignInAccount account, Activity activity, boolean isFromButton, WACallback<WALoginResult> callback, String clientGaid) {
        WALoginResult loginResult = new WALoginResult();
        loginResult.setCode(WACallback.CODE_SUCCESS);
        loginResult.setMessage("Google Login Success.");
        loginResult.setPlatformUserId(account.getId());
        loginResult.setPlatformToken(account.getIdToken());
        loginResult.setUserId(account.getDisplayName());
        if (isFromButton) {
            if (callback != null) {
                callback.onSuccess(WACallback.CODE_SUCCESS, "login google account success", loginResult);
            }
            return;
        }
        LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "200");
        GoogleLogin.getInstance().loginWithServer("GOOGLE", account.getId(), account.getIdToken(), clientGaid, new ServerLoginCallback(null, callback));
    }

    /**
     * Answers the account signed in through Play services, or a 400 error when there is none. A
     * null callback gets nothing.
     */
    public void requestAccountInfo(WACallback<WAUser> callback) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        GoogleSignInAccount account = context == null ? null : GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            GoogleLogin.getInstance().reportError(callback, "Get google account info failed: not signed in with google");
            return;
        }
        WAUser user = new WAUser();
        user.setId(account.getId());
        user.setPlatform("GOOGLE");
        user.setName(account.getDisplayName());
        Uri photo = account.getPhotoUrl();
        user.setPicture(photo == null ? "" : photo.getPath());
        if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, "Get google account info success", user);
        }
    }

    public void signOut() {
        if (this.client != null) {
            this.client.signOut();
        }
    }
}
