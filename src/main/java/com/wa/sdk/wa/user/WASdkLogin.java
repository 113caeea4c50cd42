/*
 * The WA account login: guest and platform logins, login from the saved session, token refresh and
 * logout.
 */
package com.wa.sdk.wa.user;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.wa.AccountDeletionManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * WA 账号登录：游客/平台登录、缓存会话登录、token 刷新、会话保存与退出
 */
public final class WASdkLogin implements LoginController {
    private static final String TAG = "WA_INTERFACE_4.9.0";
    /** The server's answer for a session token past its lifetime. */
    public static final int CODE_TOKEN_EXPIRED = 4030;
    /**
     * The stored token under SP_KEY_TOKEN decides whether a saved session exists; the full session
     * JSON sits under SP_KEY_SESSION.
     */
    private static final String SP_FILE = "wa_sdk_login_config";
    private static final String SP_KEY_TOKEN = "wa_sdk_login_wa_token";
    private static final String SP_KEY_SESSION = "wa_sdk_login_session";

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static WASdkLogin instance;

    /**
     * A single session object that fill and clear change in place, so the reference returned by
     * getLoginSession stays current.
     */
    private final WALoginSession loginSession = new WALoginSession();
    private final WAUserObservable userObservable = new WAUserObservable();
    /**
     * Told through onSuccess, carrying the server's code, when the server refuses the session.
     */
    private WACallback<WAResult> sessionInvalidListener;
    /**
     * Told only when a login replaces one known user id with a different one.
     */
    private WACallback<WALoginResult> accountChangeListener;

    private WASdkLogin() {
    }

    public static synchronized WASdkLogin getInstance() {
        if (instance == null) {
            instance = new WASdkLogin();
        }
        return instance;
    }

    @Override
    public WALoginSession getLoginSession() {
        return loginSession;
    }

    public WAUserObservable getUserObservable() {
        return userObservable;
    }

    public void setSessionInvalidListener(WACallback<WAResult> listener) {
        this.sessionInvalidListener = listener;
    }

    public void setAccountChangeListener(WACallback<WALoginResult> listener) {
        this.accountChangeListener = listener;
    }

    /** Logs in as the guest account of this device (its client id). */
    public void loginGuest(WACallback<WALoginResult> callback) {
        // The guest's platform user id is the client id; the platform token, GAID and extra info
        // are empty.
        loginWA("GUEST", WASdkProperties.getInstance().getClientId(), "", callback, "", "");
    }

    /** Creates a fresh guest account for this device and logs in with it. */
    public void createGuest(WACallback<WALoginResult> callback) {
        // No retry is given, so a failed creation neither refreshes a token nor ends a session.
        new HttpTask("/v1/user/create_guest.do", HttpTask.getRequestParams(new LinkedHashMap<>()),
                new LoginAnswer(callback, null, null)).execute();
    }

    /** Logs a platform identity in on the server (GUEST: the client id). */
    public void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback,
                        String clientGaid, String extInfo) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("platform", platform);
        data.put("platformUserId", platformUserId);
        data.put("platformToken", platformToken);
        // A null GAID or extra info is sent as an empty string.
        data.put("clientGaid", clientGaid == null ? "" : clientGaid);
        data.put("extInfo", extInfo == null ? "" : extInfo);
        // The platform token goes to LoginAnswer so the login result can carry it back to the
        // caller.
        new HttpTask("/v1/user/login.do", HttpTask.getRequestParams(data), new LoginAnswer(callback, null, platformToken)).execute();
    }

    /**
     * Loads the stored session when none is in memory and makes it the SDK's user.
     *
     * @return whether there is a session
     */
    public boolean restoreSession() {
        // A token already in memory wins; storage is read only when the in-memory token is empty.
        if (StringUtil.isEmpty(loginSession.getToken())) {
            WASharedPrefHelper sp = prefs();
            // With no application context or no stored token, nothing is loaded and no user is
            // set.
            if (sp == null || StringUtil.isEmpty(sp.getString(SP_KEY_TOKEN, ""))) {
                return false;
            }
            try {
                // The session JSON is read first, and the separately stored token then overrides
                // the token it held.
                loginSession.fill(new JSONObject(sp.getString(SP_KEY_SESSION, "{}")));
                loginSession.setToken(sp.getString(SP_KEY_TOKEN, ""));
            } catch (Exception e) {
                LogUtil.e(TAG, "restore session failed: " + e);
                // A stored session that does not parse counts as none.
                return false;
            }
        }
        // Runs both after a load and when a session was already in memory.
        WASdkProperties.getInstance().setUserId(loginSession.getUserId());
        return true;
    }

    /** Logs in with the stored session; the server checks its token. */
    public void loginWithSession(final WACallback<WALoginResult> callback) {
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("userId", loginSession.getUserId());
        data.put("ghwToken", loginSession.getToken());
        // The retry reruns this login, so a 4030 answer refreshes the token and logs in again;
        // having a retry also makes a refused answer end the stored session.
        new HttpTask("/v1/user/token_login.do", HttpTask.getRequestParams(data),
                new LoginAnswer(callback, () -> loginWithSession(callback), null)).execute();
    }

    @Override
    public boolean refreshToken(int code, final WACallback callback, final Runnable onRefreshed) {
        // Returns false for any other code or when no token is held, leaving the caller to report
        // the error; true means the refresh now owns the outcome.
        if (code != CODE_TOKEN_EXPIRED || StringUtil.isEmpty(loginSession.getToken())) {
            return false;
        }
        LinkedHashMap<String, Object> data = new LinkedHashMap<>();
        data.put("userId", loginSession.getUserId());
        data.put("ghwToken", loginSession.getToken());
        new HttpTask("/v1/user/refresh_token.do", HttpTask.getRequestParams(data), new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<JSONObject> result) {
                // The new token is stored before the original request reruns, so the rerun sends
                // it.
                loginSession.setToken(result.getData().optString("token"));
                saveSession();
                onRefreshed.run();
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String message, WAResult<JSONObject> result, Throwable throwable) {
                LogUtil.w(TAG, "refresh token failed: " + code + ", " + message);
                // A network failure keeps the session, since the server never refused it; any
                // other failure ends it.
                if (code != WACallback.CODE_NETWORK_UNAVAILABLE) {
                    sessionInvalid(code, message);
                }
                if (callback != null) {
                    // The caller's error carries no data, only the refresh's code, message and
                    // cause.
                    callback.onError(code, message, null, throwable);
                }
            }
        }).execute();
        return true;
    }

    /** The server refused the session: it ends and the listener is told. */
    private void sessionInvalid(int code, String message) {
        // The session is cleared before the listener runs.
        logout();
        if (sessionInvalidListener != null) {
            // The refusal is delivered through onSuccess, with the code and message inside a
            // WAResult.
            sessionInvalidListener.onSuccess(code, message, new WAResult(code, message));
        }
    }

    /**
     * A request that needs the session (ghwToken, userId, then data); an expired token is refreshed
     * and the request sent again; a token the server calls invalid ends the session. The callback (may
     * be null) gets what result makes of the answer's data.
     */
    public <T> void sessionRequest(final String apiPath, final Map<String, Object> data, final WACallback<T> callback,
                                   final Function<JSONObject, T> result) {
        // The caller's callback is reached only through this wrapper.
        final WACallback<T> answer = new WACallbackWrapper<>(callback);
        // When not logged in, the request is not sent and CODE_NOT_LOGIN is reported.
        if (!WASdkProperties.getInstance().isLogin()) {
            answer.onError(WACallback.CODE_NOT_LOGIN, "user not login", null, null);
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ghwToken", loginSession.getToken());
        params.put("userId", loginSession.getUserId());
        // data goes in after the session fields, so a data key named ghwToken or userId replaces
        // the session value at its place in the order.
        params.putAll(data);
        new HttpTask(apiPath, HttpTask.getRequestParams(params), new WACallback<WAResult<JSONObject>>() {
            @Override
            public void onSuccess(int code, String message, WAResult<JSONObject> response) {
                answer.onSuccess(code, message, result.apply(response.getData()));
            }

            @Override
            public void onCancel() {
                answer.onCancel();
            }

            @Override
            public void onError(int code, String message, WAResult<JSONObject> response, Throwable throwable) {
                // The retry calls sessionRequest again with the original callback and mapping, so
                // it builds fresh parameters carrying the refreshed token; while refreshToken
                // handles the error, nothing is reported here.
                if (!refreshToken(code, answer, () -> sessionRequest(apiPath, data, callback, result))) {
                    // CODE_LOGIN_VALIDATE_FAIL ends the session, and the error is still reported
                    // afterwards.
                    if (code == WACallback.CODE_LOGIN_VALIDATE_FAIL) {
                        sessionInvalid(code, message);
                    }
                    answer.onError(code, message, null, throwable);
                }
            }
        }).execute();
    }

    /** Ends the session: the SDK's user, the stored session and the token. */
    public void logout() {
        // WASdkProperties forgets the user first, then the session goes from memory and storage.
        WASdkProperties.getInstance().logout();
        clearLoginCache();
    }

    /** Forgets the session, in memory and stored, so the next cached login asks again. */
    public void clearLoginCache() {
        loginSession.clear();
        WASharedPrefHelper sp = prefs();
        if (sp != null) {
            // With both keys gone, the next restoreSession returns false.
            sp.remove(SP_KEY_TOKEN);
            sp.remove(SP_KEY_SESSION);
        }
    }

    void saveSession() {
        WASharedPrefHelper sp = prefs();
        // Without an application context nothing is saved.
        if (sp == null) {
            return;
        }
        try {
            // Session first, token second; a JSON failure is only logged, and the in-memory
            // session stays as it is.
            sp.saveString(SP_KEY_SESSION, loginSession.toJson().toString());
            sp.saveString(SP_KEY_TOKEN, loginSession.getToken());
        } catch (Exception e) {
            LogUtil.e(TAG, "save session failed: " + e);
        }
    }

    private WASharedPrefHelper prefs() {
        Context context = WASdkProperties.getInstance().getApplicationContext();
        // A fresh helper over the same preferences file on each call.
        return context == null ? null : WASharedPrefHelper.newInstance(context, SP_FILE);
    }

    /** A successful login: the session is stored, the SDK's user set and the observers told. */
    private void finishLogin(JSONObject data, String message, String platformToken, WACallback<WALoginResult> callback) {
        // Read before fill overwrites it, to tell whether the account changed.
        String lastUserId = loginSession.getUserId();
        // fill replaces every field, bound accounts included; keys the answer lacks become null,
        // false or zero.
        loginSession.fill(data);
        saveSession();
        // The session is stored and made the SDK's user before anyone is told.
        WASdkProperties.getInstance().setUserId(loginSession.getUserId());
        WALoginResult result = new WALoginResult();
        result.setCode(WACallback.CODE_SUCCESS);
        result.setMessage(message);
        result.setUserId(loginSession.getUserId());
        result.setToken(loginSession.getToken());
        result.setPlatform(loginSession.getPlatform());
        result.setPlatformUserId(loginSession.getPlatformUserId());
        result.setPlatformToken(platformToken);
        result.setGuestAccount(loginSession.isGuestAccount());
        LogUtil.i(TAG, "login success: " + result);
        userObservable.notifyLogin(result);
        // Fires only when an earlier user existed and differs: A then B fires, A then A does not;
        // a first login has no earlier id, and neither does a login after logout, since clear
        // leaves userId null.
        if (accountChangeListener != null && lastUserId != null && !lastUserId.equals(result.getUserId())) {
            accountChangeListener.onSuccess(WACallback.CODE_SUCCESS, message, result);
        }
        if (callback != null) {
            // The caller hears last, after the observers and the account-change listener.
            callback.onSuccess(WACallback.CODE_SUCCESS, message, result);
        }
    }

    /** Turns a login answer into the login result; retry (if any) runs after a token refresh. */
    private final class LoginAnswer implements WACallback<WAResult<JSONObject>> {
        private final WACallback<WALoginResult> callback;
        /**
         * Non-null only for session logins; it marks the answer as belonging to a stored session.
         */
        private final Runnable retry;
        /**
         * Handed into the login result as is; may be null.
         */
        private final String platformToken;

        LoginAnswer(WACallback<WALoginResult> callback, Runnable retry, String platformToken) {
            this.callback = callback;
            this.retry = retry;
            this.platformToken = platformToken;
        }

        @Override
        public void onSuccess(int code, String message, WAResult<JSONObject> result) {
            finishLogin(result.getData(), message, platformToken, callback);
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onError(int code, final String message, WAResult<JSONObject> result, Throwable throwable) {
            // An account inside its deletion buffer still comes with its login data, which the
            // reminder path uses.
            if (code == WACallback.CODE_ACCOUNT_IN_DELETION_BUFFER_DAYS && result != null && result.getData() != null) {
                final JSONObject data = result.getData();
                // showLoginReminder returns whether a reminder was shown; when it was not, the
                // login finishes at once with the answer's data.
                boolean reminded = AccountDeletionManager.getInstance().showLoginReminder(data.optString("userId"), new WACallback() {
                    // Tells the two onSuccess calls apart: the first is the player continuing from
                    // the reminder, the second is revokeAccountDeletion answering on this same
                    // callback.
                    private boolean revoked;

                    // Continuing first revokes the deletion; the login goes on once that succeeds.
                    @Override
                    public void onSuccess(int c, String m, Object o) {
                        if (revoked) {
                            // The login finishes with the revocation's message, not the first
                            // answer's.
                            finishLogin(data, m, platformToken, callback);
                        } else {
                            revoked = true;
                            AccountDeletionManager.getInstance().revokeAccountDeletion(data.optString("userId"), this);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Declining the reminder cancels the login for the caller.
                        LoginAnswer.this.onCancel();
                    }

                    @Override
                    public void onError(int c, String m, Object o, Throwable t) {
                        // A failed reminder or revocation reports the error, and no login takes
                        // place.
                        if (callback != null) {
                            callback.onError(c, m, null, t);
                        }
                    }
                });
                if (!reminded) {
                    finishLogin(data, message, platformToken, callback);
                }
                return;
            }
            // Only session logins refresh an expired token; the retry then takes over the
            // callback.
            if (retry != null && refreshToken(code, callback, retry)) {
                return;
            }
            // A session login refused for any reason other than the network clears the stored
            // session.
            if (retry != null && code != WACallback.CODE_NETWORK_UNAVAILABLE) {
                // the stored session is refused: forget it
                logout();
            }
            if (callback != null) {
                callback.onError(code, message, null, throwable);
            }
        }
    }
}
