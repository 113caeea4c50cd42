/*
 * Signs users in with Google through the Credential Manager, then logs them into the SDK's own
 * account server. signIn builds a credential request and hands the response to
 * GoogleCredentialCallback. That callback stores the signed-in user and the "show all accounts"
 * preference back here, and it may call signIn again. init only records the Play services version
 * for log messages. clearCredentials clears the stored credential state, resets the preference and
 * also signs out of LegacyGoogleLogin.
 */
package com.wa.sdk.gg;

import android.app.Activity;
import android.content.Context;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements LogUtil.LoggerInterface {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile GoogleLogin instance;
    /**
     * Replaced on every signIn so that clearCredentials can clear its state. While it is null,
     * clearCredentials skips that step.
     */
    private CredentialManager credentialManager;
    private boolean initialized;
    /**
     * Set by init and read only in log messages.
     */
    int playServicesVersion;
    /**
     * Last user signed in through the Credential Manager, written by GoogleCredentialCallback.
     * While it is null, requestAccountInfo hands off to LegacyGoogleLogin.
     */
    WAUser user;

    /**
     * All error paths in this package report code 400 through here. With a null callback the error
     * is only logged.
     */
    final void reportError(WACallback<?> callback, String msg) {
        LogUtil.e(this, msg);
        if (callback != null) {
            callback.onError(WACallback.CODE_ERROR, msg, null, null);
        }
    }

    /**
     * The value is false after a successful login and true after a NoCredentialException retry or
     * a sign-out. Without a context the write is dropped and the previous value stays.
     */
    void setShowAllAccount(boolean value) {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            LogUtil.e(this, "setCredentialShowAllAccount context is null, update failure.");
        } else {
            WASharedPrefHelper.newInstance(context, "wa_sdk_config").saveBoolean("sp_key_credential_show_all_account", value);
        }
    }

    private boolean isShowAllAccount() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            LogUtil.e(this, "isCredentialShowAllAccount context is null and return true.");
            return true;
        }
        // Defaults to false when nothing has been stored, so the first signIn restricts accounts.
        // A missing context returns true instead.
        return WASharedPrefHelper.newInstance(context, "wa_sdk_config").getBoolean("sp_key_credential_show_all_account", false);
    }

    void loginWithServer(String platform, String platformUserId, String platformToken, String clientGaid, WACallback<WALoginResult> callback) {
        // Looks up the SDK user component by name. Null means the core SDK is not integrated, and
        // the login ends with a 400 error.
        WAIUser waUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (waUser == null) {
            reportError(callback, "Dependence of WA Sdk, you need integrate WA Sdk first");
            return;
        }
        String extInfo;
        try {
            JSONObject extJson = new JSONObject();
            extJson.putOpt("googleNewAuth", "Y");
            extInfo = extJson.toString();
        } catch (JSONException e) {
            LogUtil.e(this, LogUtil.getStackTrace(e));
            // If building the JSON fails, the server login still goes ahead with an empty extInfo.
            extInfo = "";
        }
        waUser.loginWA(platform, platformUserId, platformToken, callback, clientGaid, extInfo);
    }

    @Override
    public String getLogTag() {
        return "WA_INTERFACE_4.9.0";
    }

    @Override
    public String getLogSource() {
        return "CredentialLogin";
    }

    public static GoogleLogin getInstance() {
        if (instance == null) {
            synchronized (GoogleLogin.class) {
                if (instance == null) {
                    instance = new GoogleLogin();
                }
            }
        }
        return instance;
    }

    private GoogleLogin() {
    }

    public void init(Context context) {
        if (this.initialized) {
            return;
        }
        this.playServicesVersion = GoogleApiAvailabilityLight.getInstance().getApkVersion(context);
        // Returns 0 when Play services is present at or above the given minimum version. The
        // result only chooses the log level, and init completes either way.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, 230000000) == ConnectionResult.SUCCESS) {
            LogUtil.d(this, "Play Server Version: " + this.playServicesVersion);
        } else {
            LogUtil.w(this, "Play Server Version (not support): " + this.playServicesVersion);
        }
        this.initialized = true;
    }

    public void signIn(Activity activity, boolean isFromButton, WACallback<WALoginResult> callback, String clientGaid, boolean isButtonFlow) {
        // Login initiation is tracked only for calls not started from the button. The callback
        // uses the same flag to gate its tracking.
        if (!isFromButton) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }
        if (activity == null) {
            reportError(callback, "activity is null");
            return;
        }
        // The server client id is looked up by resource name at run time. An identifier of 0 means
        // the app does not define it.
        int identifier = activity.getResources().getIdentifier("google_server_client_id", "string", activity.getPackageName());
        if (identifier == 0) {
            reportError(callback, "string resource named \"google_server_client_id\" not found");
            return;
        }
        String serverClientId = activity.getString(identifier);
        GetCredentialRequest.Builder requestBuilder = new GetCredentialRequest.Builder();
        // Read once and handed to the callback, so the retry logic knows which account mode was
        // tried.
        boolean showAll = isShowAllAccount();
        if (!isButtonFlow) {
            GetGoogleIdOption.Builder optionBuilder = new GetGoogleIdOption.Builder().setServerClientId(serverClientId);
            // Both options are restricted unless all accounts should be shown
            boolean restrictAccounts = !showAll;
            // With no stored preference, showAll is false, so true is passed to both builder
            // calls.
            requestBuilder.addCredentialOption(optionBuilder.setFilterByAuthorizedAccounts(restrictAccounts).setAutoSelectEnabled(restrictAccounts).build());
        } else {
            // Button flow requests a sign-in-with-Google option built from the same server client
            // id.
            requestBuilder.addCredentialOption(new GetSignInWithGoogleOption.Builder(serverClientId).build());
        }
        GetCredentialRequest request = requestBuilder.build();
        // After this log, a new CredentialManager replaces the stored one. The response arrives on
        // the network executor, and GoogleCredentialCallback moves it to the main thread.
        LogUtil.d(this, "start google sign in with " + (isButtonFlow ? "button flow" : "standard flow") + ". isShowAll:" + showAll);
        (this.credentialManager = CredentialManager.create(activity)).getCredentialAsync(activity, request, null,
                WAExecutor.getInstance().getExecutorNetwork(),
                new GoogleCredentialCallback(this, callback, isFromButton, activity, clientGaid, showAll, isButtonFlow));
    }

    /**
     * Answers from the cached Credential Manager user when there is one. Otherwise it asks the
     * legacy login. A null callback gets nothing.
     */
    public void requestAccountInfo(WACallback<WAUser> callback) {
        WAUser user = this.user;
        if (user == null) {
            LegacyGoogleLogin.getInstance().requestAccountInfo(callback);
        } else if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, "Get google account info success", user);
        }
    }

    public void clearCredentials() {
        CredentialManager credentialManager = this.credentialManager;
        if (credentialManager != null) {
            credentialManager.clearCredentialStateAsync(new ClearCredentialStateRequest(), null, WAExecutor.getInstance().getExecutorNetwork(), new CredentialManagerCallback<Void, ClearCredentialException>() {
                @Override
                public void onResult(Void result) {
                    onClearSuccess(result);
                }

                @Override
                public void onError(ClearCredentialException e) {
                    onClearError(e);
                }

                public void onClearSuccess(Void result) {
                    LogUtil.d(GoogleLogin.this, "clear google credential success.");
                }

                public void onClearError(ClearCredentialException e) {
                    // Provider configuration errors are logged at debug level together with the
                    // recorded Play services version. All other clear errors are logged as
                    // warnings.
                    if (e instanceof ClearCredentialProviderConfigurationException) {
                        LogUtil.d(GoogleLogin.this, "clear google credential error (play server version" + GoogleLogin.this.playServicesVersion + " not support):" + e);
                    } else {
                        LogUtil.w(GoogleLogin.this, "clear google credential error:" + e);
                    }
                }
            });
        }
        // Runs whether or not a manager exists and without waiting for the async clear, so the
        // next signIn offers all accounts and requestAccountInfo no longer answers the cleared user.
        this.user = null;
        setShowAllAccount(true);
        LegacyGoogleLogin.getInstance().signOut();
    }
}
