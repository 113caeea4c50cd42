/*
 * The WINGA platform's user component (USR): the logins of GUEST, WINGA and APPSELF and the
 * account calls of WAIUser, sent to the WA server.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.AccountDeletionManager;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * WINGA 用户组件（USR）：GUEST、WINGA、APPSELF 的登录和账号功能
 */
public final class WASdkUser implements WAIUser {
    private static final String TAG = "WA_INTERFACE_4.9.0";
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static WASdkUser instance;

    private WASdkUser() {
    }

    public static synchronized WASdkUser getInstance() {
        if (instance == null) {
            instance = new WASdkUser();
        }
        return instance;
    }

    /**
     * Every account call goes through the one WASdkLogin singleton and its session.
     */
    private static WASdkLogin sdkLogin() {
        return WASdkLogin.getInstance();
    }

    /** subChannel is WAUtil.extraWrapper's {"channel":..}: GUEST logs in as guest, WINGA/APPSELF show the login UI. */
    @Override
    public void login(Activity activity, boolean platformOnly, WACallback<WALoginResult> callback, String subChannel) {
        String channel = null;
        try {
            // channel stays null when subChannel is null, is not JSON, or has no "channel" key.
            channel = subChannel == null ? null : new JSONObject(subChannel).optString("channel", null);
        } catch (Exception e) {
            LogUtil.w(TAG, "login: sub channel is not a channel wrapper: " + subChannel);
        }
        // Only a "GUEST" channel skips the dialog; any other channel, or none, shows the login UI
        // without the cache, and platformOnly is not read.
        if ("GUEST".equals(channel)) {
            sdkLogin().loginGuest(callback);
        } else {
            loginUI(activity, false, callback);
        }
    }

    @Override
    public void loginUI(Activity activity, boolean enableCache, WACallback<WALoginResult> callback) {
        // The dialog opens when the cache is off or no session is found in memory or storage; when
        // restoreSession returns true it has already set the SDK's user.
        if (enableCache && sdkLogin().restoreSession()) {
            // An expired restored token is refreshed and the login sent again by
            // loginWithSession's retry.
            sdkLogin().loginWithSession(callback);
            return;
        }
        new WALoginDialog(activity, callback).show();
    }

    @Override
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
        // Always the dialog, never the cached session.
        loginUI(activity, false, callback);
    }

    /** This SDK shows no floating button. */
    @Override
    public void hideFloatingButton() {
        LogUtil.d(TAG, "hideFloatingButton: no floating button");
    }

    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        // A new account here is a new guest account.
        sdkLogin().createGuest(callback);
    }

    @Override
    public void logout() {
        sdkLogin().logout();
    }

    @Override
    public void logout(Activity activity) {
        // Same as logout(); the activity is not used.
        sdkLogin().logout();
    }

    @Override
    public void clearLoginCache() {
        // Goes through logout, so it ends the SDK's user as well as the stored session.
        sdkLogin().logout();
    }

    @Override
    public void setSessionInvalidListener(WACallback<WAResult> callback) {
        sdkLogin().setSessionInvalidListener(callback);
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        // Logged-out callers get CODE_NOT_LOGIN; otherwise the answer is built from memory with
        // only the id and platform, and no server call is made.
        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "user not login", null, null);
            }
            return;
        }
        WALoginSession session = sdkLogin().getLoginSession();
        WAUser user = new WAUser();
        user.setId(session.getUserId());
        user.setPlatform(session.getPlatform());
        if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, "success", user);
        }
    }

    @Override
    public boolean isBoundPlatformAccount() {
        // Uses the bound list held in memory, as last filled by a login or a bound-account answer.
        return WASdkProperties.getInstance().isLogin() && !sdkLogin().getLoginSession().getBoundAccounts().isEmpty();
    }

    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        new WAAccountManagerDialog(activity, this, callback).show();
    }

    /** Signs in to the platform only (its identity, no WA login) and binds that identity to the user. */
    @Override
    public void bindingAccount(Activity activity, final String channel, String requestCode, final WABindCallback callback) {
        // A platform for which isWaLoginPlatform is true, or one the factory gives no component
        // for, cannot be bound.
        WAIUser platformUser = WASdkProperties.getInstance().isWaLoginPlatform(channel) ? null
                : WAComponentFactory.<WAIUser>createComponent(channel, "USR");
        if (platformUser == null) {
            // callback is called without a null check here and below, so it must not be null.
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Bind platform not supported: " + channel, null, null);
            return;
        }
        // Support is checked first, so an unsupported platform reports CODE_API_NOT_SUPPORTED even
        // when logged out.
        if (!WASdkProperties.getInstance().isLogin()) {
            callback.onError(WACallback.CODE_NOT_LOGIN, "user not login", null, null);
            return;
        }
        // platformOnly true yields the platform identity without a WA login; the bind then goes
        // through the session request, with its token refresh.
        platformUser.login(activity, true, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult identity) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("platform", channel);
                data.put("platformUserId", identity.getPlatformUserId());
                data.put("platformToken", identity.getPlatformToken());
                // The mapping runs bound(), so the session's bound list and storage follow the
                // answer before the callback hears it.
                sdkLogin().sessionRequest("/v1/user/bind.do", data, callback,
                        answer -> new WABindResult(bound(answer).getUserId(), channel, identity.getPlatformUserId()));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WALoginResult data, Throwable throwable) {
                callback.onError(code, message, null, throwable);
            }
        }, null);
    }

    @Override
    public void unBindAccount(String channel, String identity, WACallback<WAResult> callback) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("platform", channel);
        data.put("platformUserId", identity);
        // The answer's accounts replace the session's list; the caller gets a plain success
        // result.
        sdkLogin().sessionRequest("/v1/user/unbind.do", data, callback, answer -> {
            bound(answer);
            return new WAResult(WACallback.CODE_SUCCESS, "success");
        });
    }

    /** From the server (every caller passes fromServer true). */
    @Override
    public void queryBoundAccount(boolean fromServer, WACallback<WAAccountResult> callback) {
        // fromServer is not read; the list always comes from the server and updates the session.
        sdkLogin().sessionRequest("/v1/user/bound_accounts.do", new LinkedHashMap<>(), callback, answer -> {
            WALoginSession session = bound(answer);
            return new WAAccountResult(session.getUserId(), session.getBoundAccounts());
        });
    }

    /** The session takes an answer's bound accounts (and is saved). */
    private static WALoginSession bound(JSONObject answer) {
        // A missing "accounts" array empties the list, after which isBoundPlatformAccount returns
        // false.
        WALoginSession session = sdkLogin().getLoginSession();
        session.setBoundAccounts(answer);
        sdkLogin().saveSession();
        return session;
    }

    @Override
    public boolean canCheckIdentity() {
        return AccountDeletionManager.getInstance().canVerifyIdentity();
    }

    @Override
    public void queryUserCertificationInfo(Activity activity, final WACallback<WACertificationInfo> callback) {
        // Both real-name queries share one endpoint and differ only in what they hand back.
        queryRealName(callback, data -> new WACertificationInfo(data.optString("userId"), data.optInt("realNameStatus")));
    }

    @Override
    public void queryLoginUserAuthenticateState(Activity activity, final WACallback<Integer> callback) {
        queryRealName(callback, data -> data.optInt("realNameStatus"));
    }

    /** The session takes the answer's real-name status (and is saved); the callback gets what result makes of it. */
    private static <T> void queryRealName(WACallback<T> callback, Function<JSONObject, T> result) {
        sdkLogin().sessionRequest("/v1/user/realname.do", new LinkedHashMap<>(), callback, data -> {
            // The status is stored and saved before the mapping runs, so the session follows every
            // answer.
            sdkLogin().getLoginSession().setUserRealNameStatus(data.optInt("realNameStatus"));
            sdkLogin().saveSession();
            return result.apply(data);
        });
    }

    @Override
    public void submitRoleData(Activity activity, Map<String, Object> parameter) {
        Map<String, Object> data = new LinkedHashMap<>();
        // The role map is sent as one JSON string, and the outcome is only logged.
        data.put("roleData", new JSONObject(parameter).toString());
        sdkLogin().sessionRequest("/v1/user/role.do", data, new WACallback<JSONObject>() {
            @Override
            public void onSuccess(int code, String message, JSONObject result) {
                LogUtil.d(TAG, "submit role data success");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, JSONObject result, Throwable throwable) {
                LogUtil.e(TAG, "submit role data failed: " + code + ", " + message);
            }
        }, answer -> answer);
    }

    @Override
    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback) {
        WAUserCenterNotice.getData(activity, callback);
    }

    @Override
    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        WAUserCenterNotice.showUI(activity, callback);
    }

    @Override
    public boolean isOpenUserCenter() {
        return WAUserCenterNotice.isOpen();
    }

    @Override
    public boolean isOpenDeleteAccount() {
        return AccountDeletionManager.getInstance().isAccountDeletionOpen();
    }

    @Override
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        AccountDeletionManager.getInstance().applyAccountDeletion(callback);
    }

    @Override
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().startAccountDeletion(activity, callback);
    }

    @Override
    public void cancelRequestDeleteAccount(String password, WACallback<WAResult> callback) {
        // password is not read; the deletion of the current session's user id is revoked.
        AccountDeletionManager.getInstance().revokeAccountDeletion(sdkLogin().getLoginSession().getUserId(), callback);
    }

    @Override
    public void openGameReview(Activity activity, WAGameReviewCallback callback) {
        WAGameReview.open(activity, callback);
    }

    /** Told whenever a login replaces the logged-in account with another one. */
    @Override
    public void setSuspendWindowChangeAccountListener(Activity activity, WACallback<WALoginResult> callback) {
        // Told under finishLogin's rule: only when a known user is replaced by a different one.
        sdkLogin().setAccountChangeListener(callback);
    }

    @Override
    public void showCustomerCenter(Activity activity, WAAccountCallbackV2 callbackV2, WACallback<WAResult> callback, Object extra) {
        WACustomerCenter.show(activity, callbackV2, callback);
    }

    /** Restores the stored session at app entry. */
    @Override
    public void entryLoginInit(Context context, Intent intent) {
        // A stored session becomes the SDK's user here without a server call; its token is checked
        // only on a cached login.
        boolean restored = sdkLogin().restoreSession();
        LogUtil.d(TAG, "entryLoginInit: session restored " + restored);
    }

    @Override
    public void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback, String clientGaid, String extInfo) {
        sdkLogin().loginWA(platform, platformUserId, platformToken, callback, clientGaid, extInfo);
    }

    @Override
    public WAUserObservable getUserObserver() {
        return sdkLogin().getUserObservable();
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        // Observers are told of each successful login by finishLogin.
        sdkLogin().getUserObservable().registerObserver(observer);
    }
}
