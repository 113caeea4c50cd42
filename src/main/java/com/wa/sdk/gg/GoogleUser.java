/*
 * The GOOGLE user component (GOOGLE/USR). login signs in with Google through GoogleLogin (the
 * Credential Manager, with its retries and legacy fallback) and ends in the WA server login, or,
 * for a button-started call such as account binding, in the Google identity alone;
 * getAccountInfo answers the signed-in Google account and logout clears the Google credentials.
 * Google offers none of the WA account features (account manager, binding, real-name checks,
 * deletion, notices, reviews), so those calls answer CODE_API_NOT_SUPPORTED, false or nothing.
 */
package com.wa.sdk.gg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;

import java.util.Map;

public class GoogleUser implements WAIUser {
    private final WAUserObservable userObservable = new WAUserObservable();

    /**
     * isFromButton true asks for the Google identity only (as account binding does), false for
     * the full login ending in the WA server login. Starts with the standard flow; subChannel means
     * nothing to Google. Without an activity, signIn reports the error itself.
     */
    @Override
    public void login(Activity activity, boolean isFromButton, WACallback<WALoginResult> callback, String subChannel) {
        GoogleLogin googleLogin = GoogleLogin.getInstance();
        if (activity != null) {
            googleLogin.init(activity);
        }
        googleLogin.signIn(activity, isFromButton, callback, null, false);
    }

    @Override
    public void loginUI(Activity activity, boolean enableCache, WACallback<WALoginResult> callback) {
        notSupported(callback, "loginUI");
    }

    @Override
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
        notSupported(callback, "switchAccount");
    }

    @Override
    public void hideFloatingButton() {
    }

    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        notSupported(callback, "createNewAccount");
    }

    @Override
    public void logout() {
        GoogleLogin.getInstance().clearCredentials();
    }

    @Override
    public void logout(Activity activity) {
        logout();
    }

    @Override
    public void clearLoginCache() {
    }

    @Override
    public void setSessionInvalidListener(WACallback<WAResult> callback) {
        notSupported(callback, "setSessionInvalidListener");
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        GoogleLogin.getInstance().requestAccountInfo(callback);
    }

    @Override
    public boolean isBoundPlatformAccount() {
        return false;
    }

    /**
     * WAAccountCallback has no error path, so the call is only logged.
     */
    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        notSupported(null, "openAccountManager");
    }

    @Override
    public void bindingAccount(Activity activity, String channel, String requestCode, WABindCallback callback) {
        notSupported(callback, "bindingAccount");
    }

    @Override
    public void unBindAccount(String channel, String identity, WACallback<WAResult> callback) {
        notSupported(callback, "unBindAccount");
    }

    @Override
    public void queryBoundAccount(boolean fromServer, WACallback<WAAccountResult> callback) {
        notSupported(callback, "queryBoundAccount");
    }

    @Override
    public boolean canCheckIdentity() {
        return false;
    }

    @Override
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        notSupported(callback, "queryUserCertificationInfo");
    }

    @Override
    public void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback) {
        notSupported(callback, "queryLoginUserAuthenticateState");
    }

    @Override
    public void submitRoleData(Activity activity, Map<String, Object> parameter) {
    }

    @Override
    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback) {
        notSupported(callback, "getUserCenterNoticeData");
    }

    @Override
    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        notSupported(callback, "showUserCenterNoticeUI");
    }

    @Override
    public boolean isOpenUserCenter() {
        return false;
    }

    @Override
    public boolean isOpenDeleteAccount() {
        return false;
    }

    @Override
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        notSupported(callback, "requestDeleteAccount");
    }

    @Override
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        notSupported(callback, "requestDeleteAccountUI");
    }

    @Override
    public void cancelRequestDeleteAccount(String password, WACallback<WAResult> callback) {
        notSupported(callback, "cancelRequestDeleteAccount");
    }

    @Override
    public void openGameReview(Activity activity, WAGameReviewCallback callback) {
        if (callback != null) {
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "openGameReview not supported for GOOGLE");
        }
    }

    @Override
    public void setSuspendWindowChangeAccountListener(Activity activity, WACallback<WALoginResult> callback) {
        notSupported(callback, "setSuspendWindowChangeAccountListener");
    }

    @Override
    public void showCustomerCenter(Activity activity, WAAccountCallbackV2 callbackV2, WACallback<WAResult> callback, Object extra) {
        notSupported(callback, "showCustomerCenter");
    }

    @Override
    public void entryLoginInit(Context context, Intent intent) {
    }

    /**
     * The WA server login belongs to the WINGA component; GoogleLogin hands its result there.
     */
    @Override
    public void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback, String clientGaid, String extInfo) {
        notSupported(callback, "loginWA");
    }

    /**
     * Google has no user events of its own: observers registered here are never told anything.
     */
    @Override
    public WAUserObservable getUserObserver() {
        return userObservable;
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        userObservable.registerObserver(observer);
    }

    private static void notSupported(WACallback<?> callback, String api) {
        String msg = api + " not supported for GOOGLE";
        LogUtil.w(GoogleLogin.getInstance(), msg);
        if (callback != null) {
            callback.onError(WACallback.CODE_API_NOT_SUPPORTED, msg, null, null);
        }
    }
}
