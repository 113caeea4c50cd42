/*
 * Receives the Credential Manager result for one GoogleLogin.signIn call and finishes the login on
 * the main thread. A Google ID token credential becomes a login result and a cached WAUser on
 * GoogleLogin. That result goes straight to the caller for button-started calls, or on to the SDK
 * server login otherwise. Errors split into four cases: cancel, no credential (retries signIn with
 * wider options), unsupported provider (falls back to LegacyGoogleLogin) and everything else. The
 * fields keep the signIn arguments so retries and fallbacks can repeat them.
 */
package com.wa.sdk.gg;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONObject;

class GoogleCredentialCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {
    private final WACallback<WALoginResult> callback;
    private final boolean isFromButton;
    private final Activity activity;
    private final String clientGaid;
    private final boolean showAll;
    private final boolean isButtonFlow;
    private final GoogleLogin googleLogin;

    GoogleCredentialCallback(GoogleLogin googleLogin, WACallback<WALoginResult> callback, boolean isFromButton, Activity activity, String clientGaid, boolean showAll, boolean isButtonFlow) {
        this.googleLogin = googleLogin;
        this.callback = callback;
        this.isFromButton = isFromButton;
        this.activity = activity;
        this.clientGaid = clientGaid;
        this.showAll = showAll;
        this.isButtonFlow = isButtonFlow;
    }

    @Override
    public void onResult(GetCredentialResponse credentialResponse) {
        handleResponse(credentialResponse);
    }

    @Override
    public void onError(GetCredentialException e) {
        handleError(e);
    }

    public void handleResponse(final GetCredentialResponse credentialResponse) {
        // The Credential Manager delivers on the network executor, so the work is posted to the
        // main thread before callbacks run.
        WAExecutor.getInstance().runOnMainThread(() -> processResponse(credentialResponse, this.callback, this.isFromButton, this.activity, this.clientGaid));
    }

    private void processResponse(GetCredentialResponse credentialResponse, WACallback<WALoginResult> callback, boolean isFromButton, Activity ac, String clientGaid) {
        Credential credential = credentialResponse.getCredential();
        String type = credential.getType();
        Bundle data = credential.getData();
        // Only Google ID token credentials are accepted. Any other type is reported as a 400 error
        // and leaves the account preference unchanged.
        if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(type)) {
            this.googleLogin.reportError(callback, "credential is not ID_TOKEN_CREDENTIAL");
            return;
        }
        // After a successful login, the next signIn restricts accounts again.
        this.googleLogin.setShowAllAccount(false);
        GoogleIdTokenCredential credentialObj = GoogleIdTokenCredential.createFrom(data);
        String name = credentialObj.getDisplayName();
        String idToken = credentialObj.getIdToken();
        Uri avatar = credentialObj.getProfilePictureUri();
        // The token string is decoded as a JWT body, and its "sub" claim becomes the platform user
        // id. The undecoded string is sent as the platform token.
        JSONObject idTokenJsonObj = WAUtil.decodedJwtBody(idToken);
        String userId = idTokenJsonObj.optString("sub");
        WALoginResult loginResult = new WALoginResult();
        loginResult.setCode(WACallback.CODE_SUCCESS);
        loginResult.setMessage("Google Login Success.");
        loginResult.setPlatformUserId(userId);
        loginResult.setPlatformToken(idToken);
        loginResult.setUserId(name);
        this.googleLogin.user = new WAUser();
        this.googleLogin.user.setId(userId);
        this.googleLogin.user.setPlatform("GOOGLE");
        this.googleLogin.user.setName(name);
        // Only the path part of the avatar Uri is kept, or an empty string when there is no
        // avatar.
        this.googleLogin.user.setPicture(avatar == null ? "" : avatar.getPath());
        // Button-started calls get the Google result directly, with no server login and no login
        // tracking.
        if (isFromButton) {
            if (callback != null) {
                callback.onSuccess(WACallback.CODE_SUCCESS, "login google account success", loginResult);
                return;
            }
            return;
        }
        LoginTrack.getInstance().ghwPostThirdPartyLogin(ac, "GOOGLE", "200");
        // The server login result goes to a ServerLoginCallback built from this object and the
        // caller's callback.
        ServerLoginCallback serverCallback = new ServerLoginCallback(this, callback);
        this.googleLogin.loginWithServer("GOOGLE", loginResult.getPlatformUserId(), loginResult.getPlatformToken(), clientGaid, serverCallback);
    }

    public void handleError(final GetCredentialException e) {
        WAExecutor.getInstance().runOnMainThread(() -> processError(e, this.isFromButton, this.activity, this.callback, this.showAll, this.isButtonFlow, this.clientGaid));
    }

    private void processError(GetCredentialException e, boolean isFromButton, Activity ac, WACallback<WALoginResult> callback, boolean showAll, boolean isButtonFlow, String clientGaid) {
        // A cancel is tracked as "-100" for non-button calls, reaches the caller as onCancel and
        // is never retried.
        if (e instanceof GetCredentialCancellationException) {
            LogUtil.d(this.googleLogin, "sign in failed: cancel google login.");
            if (!isFromButton) {
                LoginTrack.getInstance().ghwPostThirdPartyLogin(ac, "GOOGLE", "-100");
            }
            if (callback != null) {
                callback.onCancel();
                return;
            }
            return;
        }
        if (e instanceof NoCredentialException) {
            LogUtil.d(this.googleLogin, "sign in failed: no credential and isShowAll - " + showAll);
            // Button flow is the last attempt, so a missing credential here ends with a 400 error.
            if (isButtonFlow) {
                if (!isFromButton) {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(ac, "GOOGLE", "-1", "login failure:" + e);
                }
                this.googleLogin.reportError(callback, "sign in failed, please login google account first and try again. " + e.getClass().getSimpleName() + " - " + e.getMessage());
                return;
            }
            // Retry showing all accounts; if all were already shown, the retry uses the button flow
            this.googleLogin.setShowAllAccount(true);
            // Trace: NoCredentialException in standard flow with showAll false leads to a retry in
            // standard flow with unrestricted accounts. A second NoCredentialException, now with
            // showAll true, retries in button flow. A third one, in button flow, ends with an
            // error.
            this.googleLogin.signIn(ac, isFromButton, callback, clientGaid, showAll);
            return;
        }
        // A provider configuration failure repeats the sign-in through LegacyGoogleLogin with the
        // same arguments and is not tracked here.
        if (e instanceof GetCredentialProviderConfigurationException) {
            LogUtil.w(this.googleLogin, "sign in failed: play server version(" + this.googleLogin.playServicesVersion + ") not support credential login, try use old login.");
            LegacyGoogleLogin.getInstance().signIn(ac, isFromButton, callback, clientGaid);
            return;
        }
        // Any other error is tracked as "-1" with the exception text for non-button calls and
        // reported as a 400 error.
        if (!isFromButton) {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(ac, "GOOGLE", "-1", "login failure:" + e);
        }
        this.googleLogin.reportError(callback, "sign in failed, please ensure a stable internet connection and try again. " + e.getClass().getSimpleName() + " - " + e.getMessage());
    }
}
