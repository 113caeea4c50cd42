/*
 * The user component's interface (the USR module in wa_sdk_config.xml): what WAUserProxy hands to
 * a platform's user component, from logins and the session to bound accounts, real-name status,
 * account deletion, the user-center notice, the game review and the user observers.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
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

/**
 * 用户模块组件接口（USR）
 */
public interface WAIUser {

    /**
     * @param platformOnly true: only sign in to this platform and answer its identity
     *                     (platformUserId, platformToken) without the WA login, as binding needs
     */
    void login(Activity activity, boolean platformOnly, WACallback<WALoginResult> callback, String subChannel);

    /**
     * enableCache is passed through as given; what it changes is left to the implementing
     * component.
     */
    void loginUI(Activity activity, boolean enableCache, WACallback<WALoginResult> callback);

    void switchAccount(Activity activity, WACallback<WALoginResult> callback);

    void hideFloatingButton();

    void createNewAccount(WACallback<WALoginResult> callback);

    /**
     * Overloaded with logout(Activity); this form needs no Activity.
     */
    void logout();

    void logout(Activity activity);

    void clearLoginCache();

    void setSessionInvalidListener(WACallback<WAResult> callback);

    /**
     * The callback's data is a WAUser carrying id, platform, name and picture.
     */
    void getAccountInfo(Activity activity, WACallback<WAUser> callback);

    boolean isBoundPlatformAccount();

    void openAccountManager(Activity activity, WAAccountCallback callback);

    /**
     * WABindCallback is a WACallback of WABindResult, so a successful binding is answered with the
     * WA user id, the platform and the platform user id.
     */
    void bindingAccount(Activity activity, String channel, String requestCode, WABindCallback callback);

    /**
     * Takes the channel and an identity string, not a WABindResult object.
     */
    void unBindAccount(String channel, String identity, WACallback<WAResult> callback);

    /**
     * Answered with a WAAccountResult, whose list holds WABindResult entries.
     */
    void queryBoundAccount(boolean fromServer, WACallback<WAAccountResult> callback);

    boolean canCheckIdentity();

    void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback);

    /**
     * Answers a bare Integer, whereas queryUserCertificationInfo answers a WACertificationInfo
     * carrying the user id and realNameStatus.
     */
    void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback);

    void submitRoleData(Activity activity, Map<String, Object> parameter);

    void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback);

    void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback);

    boolean isOpenUserCenter();

    boolean isOpenDeleteAccount();

    /**
     * Answered with a WADeleteResult that gives the request and deletion dates as strings;
     * cancelRequestDeleteAccount takes a password instead.
     */
    void requestDeleteAccount(WACallback<WADeleteResult> callback);

    void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback);

    void cancelRequestDeleteAccount(String password, WACallback<WAResult> callback);

    void openGameReview(Activity activity, WAGameReviewCallback callback);

    void setSuspendWindowChangeAccountListener(Activity activity, WACallback<WALoginResult> callback);

    /**
     * Takes both a V2 account callback, for login, binding and real-name changes, and a plain
     * WACallback, plus an untyped extra passed as Object.
     */
    void showCustomerCenter(Activity activity, WAAccountCallbackV2 callbackV2, WACallback<WAResult> callback, Object extra);

    void entryLoginInit(Context context, Intent intent);

    /**
     * The platform, platformUserId and platformToken arguments match the fields of the same names
     * in WALoginResult.
     */
    void loginWA(String platform, String platformUserId, String platformToken, WACallback<WALoginResult> callback, String clientGaid, String extInfo);

    /**
     * Returns the WAUserObservable itself; registerUserObserver below takes a single
     * WAUserObserver instead.
     */
    WAUserObservable getUserObserver();

    void registerUserObserver(WAUserObserver observer);
}
