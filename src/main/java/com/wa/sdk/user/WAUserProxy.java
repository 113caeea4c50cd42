/*
 * Routes user-account calls from the game to account components looked up by a platform key and
 * the module "USR" through WAComponentFactory. Most calls go to the "WINGA" component. Login,
 * session, account-info, certification and role-data calls go to the channel the caller names, and
 * logout and entryLoginInit go to every registered USR component. When a lookup returns null, a
 * method reports through the callback's onError, a log line, or both, and returns without going
 * further. The V2 entry points wrap V2 callbacks in V1 adapters, and the only shared state is the
 * timestamp that throttles loginUI.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WACPHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WABindResultV2;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WALoginResultV2;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Iterator;
import java.util.Map;

/**
 * WIN GA user代理
 */
public final class WAUserProxy {


    /**
     * Wall-clock milliseconds of the last loginUI call that was let through. It starts at 0, so
     * the first call is never throttled.
     */
    private static long lastLoginUITime = 0L;

    /**
     * Returns true when fewer than 1500 ms have passed since the last allowed call. The timestamp
     * moves only when a call is allowed, so blocked calls do not extend the window. Example:
     * allowed at 10000; a call at 11000 gives offset 1000 and is blocked, with last staying at
     * 10000; a call at 11600 gives offset 1600, is allowed, and sets last to 11600.
     */
    private static boolean isLimitLoginCall() {
        long now = System.currentTimeMillis();
        long last = lastLoginUITime;
        long offset = now - last;
        boolean isLimit = offset < 1500L;
        if (isLimit) {
            LogUtil.d("WA_INTERFACE_4.9.0", "limit call login ui, please wait 1.5 second.\n current:" + now + ", last:" + last + ", duration:" + offset);
        } else {
            lastLoginUITime = now;
        }
        return isLimit;
    }


    @Deprecated
    public static void login(Activity activity, String channel, WACallback<WALoginResult> callback, String subChannel) {
        // The component is looked up on every call rather than cached here, so each login uses
        // whatever the factory returns for this channel at that moment.
        WAIUser user = WAComponentFactory.createComponent(channel, "USR");
        if (user == null) {
            // The callback is optional. When it is present, it gets code -102 with null data and
            // no throwable.
            if(callback != null)
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login api not supported for " + channel + " platform : load api failed", null, null);
            return;
        }
        // For "YSDK"-prefixed channels and multi-platform modules, the caller's subChannel is
        // replaced by WAUtil.extraWrapper(channel, subChannel) before it reaches the component.
        // Other channels receive subChannel unchanged, including null.
        if (channel.startsWith("YSDK") || WASdkProperties.getInstance().isMultiPlatformModule(channel)) {
            subChannel = WAUtil.extraWrapper(channel, subChannel);
        }
        user.login(activity, false, callback, subChannel);
    }

    /**
     * Same lookup and subChannel handling as login; only the callback type differs, because
     * results pass through the parseLoginResultV2 adapter.
     */
    public static void loginV2(Activity activity, String channel, WACallback<WALoginResultV2> callback, String subChannel) {
        login(activity, channel, parseLoginResultV2(callback), subChannel);
    }


    /**
     * Adapts a V2 login callback to the V1 interface the components expect. Each event is
     * forwarded only when callbackV2 is non-null, and every WALoginResult is wrapped in a new
     * WALoginResultV2. That includes null data, as on the -102 error path.
     */
    private static WACallback<WALoginResult> parseLoginResultV2(final WACallback<WALoginResultV2> callbackV2) {
        return new WACallback<WALoginResult> () {
            @Override
            public void onCancel() {
                if(callbackV2 != null)
                    callbackV2.onCancel();
            }

            @Override
            public void onError(int code, String msg, WALoginResult data, Throwable t) {
                if(callbackV2 != null)
                    callbackV2.onError(code, msg, new WALoginResultV2(data), t);
            }

            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                if(callbackV2 != null)
                    callbackV2.onSuccess(code, msg, new WALoginResultV2(data));
            }
        };
    }

    /**
     * win登录UI
     */
    @Deprecated
    public static void loginUI(Activity activity, boolean enabledLoginCache, WACallback<WALoginResult> callback) {
        // A throttled call returns silently: the callback is not invoked at all, so callers see
        // neither success nor error for it.
        if (isLimitLoginCall()) {
            return;
        }
        // The login UI always comes from the "WINGA" component; there is no channel parameter.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if(callback != null)
                callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login api not supported ui login : load api failed", null, null);
            return;
        }
        // Passing false only adds a debug tip; the call still proceeds with caching disabled.
        if (!enabledLoginCache) {
            WACPHelper.tipsDebug("loginUI 方法 enableCache 当前为: " + enabledLoginCache + " , 建议设为 true");
        }
        user.loginUI(activity, enabledLoginCache, callback);
    }

    /**
     * V2 wrapper over loginUI, so the 1500 ms throttle applies to it as well.
     */
    public static void loginUIV2(Activity activity, boolean enabledLoginCache, WACallback<WALoginResultV2> callback) {
        loginUI(activity, enabledLoginCache, parseLoginResultV2(callback));
    }

    /**
     * 切换账号
     */
    public static void switchAccount(final Activity activity, final String platform, final WACallback<WALoginResult> callback) {
        // "QIHU360" switches accounts through its own component. Every other platform switches by
        // running a fresh login on that platform with a null subChannel.
        if("QIHU360".equals(platform)) {
            WAIUser user = WAComponentFactory.createComponent(platform, "USR");
            if (null == user) {
                String msg = "Login platform QIHU360 not supported!";
                LogUtil.e("WA_INTERFACE_4.9.0", msg);
                if (null != callback)
                    callback.onError(WACallback.CODE_API_NOT_SUPPORTED, msg, null, null);
                return;
            }
            user.switchAccount(activity, callback);
        } else {
            login(activity, platform, new WACallback<WALoginResult>() {
                @Override
                public void onCancel() {
                    // A cancelled login is reported to the caller as onError with code -203.
                    // Callers of switchAccount therefore never receive onCancel on this path.
                    if (null != callback)
                        callback.onError(WACallback.CODE_LOGIN_FAILURE, "Login failed!", null, null);
                }

                @Override
                public void onError(int code, String msg, WALoginResult data, Throwable t) {
                    if (null != callback)
                        callback.onError(code, msg, data, t);
                }

                @Override
                public void onSuccess(int code, String msg, WALoginResult data) {
                    LogUtil.d("WA_INTERFACE_4.9.0", "switch account success: " + data);
                    // After a successful switch, the "WINGA" floating button is hidden, if that
                    // component exists, before the caller sees onSuccess.
                    WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
                    if(user != null){
                        user.hideFloatingButton();
                    }
                    if (null != callback)
                        callback.onSuccess(code, msg, data);
                }
            }, null);
        }
    }


    /**
     * 切换账号
     */
    public static void openAccountSwitchManager(final Activity activity, final WACallback<WALoginResult> callback) {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if(user == null){
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA AccountSwitch not supported");
        }
    }


    /**
     * 创建新的账号
     */
    public static void createNewAccount(final WACallback<WALoginResult> callback) {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        // Only onSuccess is overridden here; onCancel and onError are left to WACallbackWrapper's
        // handling of the wrapped callback.
        user.createNewAccount(new WACallbackWrapper<WALoginResult>(callback) {
            @Override
            public void onSuccess(int code, String msg, WALoginResult data) {
                LogUtil.d("WA_INTERFACE_4.9.0", "create account success: " + data);
                // Same post-success step as switchAccount: hide the "WINGA" floating button first,
                // then forward the result through super.onSuccess.
                WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
                if(user != null){
                    user.hideFloatingButton();
                }
                super.onSuccess(code, msg, data);
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Logs out of every platform registered under "USR", not just the current one. With an
        // empty component map, nothing is called.
        LogUtil.i("WA_INTERFACE_4.9.0", "退出登录");
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            // Each entry is turned back into a component from its own platform and module. Entries
            // the factory cannot build are skipped without error.
            WAIUser user = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                user.logout();
            }
        }
    }

    /**
     * Activity overload of logout: it fans out the same way but calls logout(activity) on each
     * component. It also emits a debug tip recommending the no-argument form.
     */
    public static void logout(Activity activity){
        WACPHelper.tipsDebug("logout 调用错误，国外建议使用无参方法 WAUserProxy.logout()");
        LogUtil.i("WA_INTERFACE_4.9.0", "退出登录-CN");
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser user = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                user.logout(activity);
            }
        }
    }

    /**
     * 清理ERROR/EXPRIE登录回调缓存
     */
    public static void clearLoginCache(){
        // Does nothing when the "WINGA" component is absent; no error is logged.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if(user == null){
            return;
        }
        user.clearLoginCache();
    }

    /**
     * session 失效通知
     */
    public static void setSessionInvalidListener(String channel, WACallback<WAResult> callback) {
        // Unlike the "WINGA"-only methods, this targets the named channel, and an unknown channel
        // gets onError with code 400.
        WAIUser user = WAComponentFactory.createComponent(channel, "USR");
        if (user == null) {
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + channel + "\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "Set session invalid listener failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.setSessionInvalidListener(callback);
    }

    /**
     * 获取账号信息
     */
    public static void getAccountInfo(Activity activity, String channel, WACallback<WAUser> callback) {
        // An unknown channel yields code 400 to the callback, when present, plus an error log.
        // Otherwise the component fills the WAUser asynchronously through the callback.
        WAIUser user = WAComponentFactory.createComponent(channel, "USR");
        if (user == null) {
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + channel + "\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "Get account info failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.getAccountInfo(activity, callback);
    }

    /**
     * 笨的实现方法：
     * 尝试 判断 通道是否有效。
     * 排除 WA、微信和QQ
     */
    public static String getCurrChannel() {
        // Picks the first "USR" key in the map's iteration order that is not "WINGA", "WECHAT" or
        // "QQ". An empty map returns "" at once, without consulting the manifest.
        Map<String, WAComponent> map = WASdkProperties.getInstance().getComponentsByModule("USR");
        if (map.isEmpty()) {
            return "";
        }
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.equals("WINGA") && !key.equals("WECHAT") && !key.equals("QQ")) {
                return key;
            }
        }
        // Reached only when every registered key is one of the three excluded ones. Example: keys
        // {WINGA, QQ} match nothing, so the manifest meta-data value is returned, or "" when it is
        // empty.
        String channel = WAUtil.getMataDataFromManifest(WASdkProperties.getInstance().getApplicationContext(), "com.wa.sdk.CHANNEL_CONFIG_MARK");
        if(!StringUtil.isEmpty(channel)){
            return channel;
        }else
            return "";
    }

    /**
     * 是否已绑定平台账号
     */
    public static boolean isBoundPlatformAccount() {
        // Reports false both when the component is missing and when it says no account is bound;
        // callers cannot tell the two apart.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            return false;
        }
        return user.isBoundPlatformAccount();
    }

    /**
     * 打开账号管理（绑定和解绑）
     */
    @Deprecated
    public static void openAccountManager(Activity activity, final WAAccountCallback callback) {
        // The component handles the whole account-manager flow; results come back through the
        // WAAccountCallback methods.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        user.openAccountManager(activity, callback);
    }

    /**
     * Adapts a V2 account callback to the V1 interface. Login and bind results are wrapped in
     * their V2 types. Real-name results pass through unchanged because both interfaces use
     * WAResult<WACertificationInfo>.
     */
    public static void openAccountManagerV2(Activity activity, final WAAccountCallbackV2 callbackV2) {
        WAAccountCallback callback = new WAAccountCallback() {
            @Override
            public void onLoginAccountChanged(WALoginResult data) {
                if(callbackV2 != null)
                    callbackV2.onLoginAccountChanged(new WALoginResultV2(data));
            }

            @Override
            public void onBoundAccountChanged(boolean isBinding, WABindResult data) {
                if(callbackV2 != null)
                    callbackV2.onBoundAccountChanged(isBinding, new WABindResultV2(data));
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> data) {
                if(callbackV2 != null)
                    callbackV2.onRealNameAuthChanged(data);
            }
        };
        // Goes through openAccountManager, so the same "WINGA" lookup and missing-component
        // handling apply.
        openAccountManager(activity, callback);
    }

    /**
     * 绑定平台账号
     */
    public static void bindingAccount(Activity activity, final String channel, String requestCode, final WABindCallback callback) {
        // The "WINGA" component performs the binding; channel names the platform account to bind
        // and is passed through with requestCode.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        user.bindingAccount(activity, channel, requestCode, callback);
    }

    /**
     * 解绑平台账号
     */
    public static void unBindAccount(String channel, String identity, final WACallback<WAResult> callback) {
        // Same routing as bindingAccount; channel and identity are passed through to the "WINGA"
        // component as given.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        user.unBindAccount(channel, identity, callback);
    }

    /**
     * 获取绑定平台账号列表
     */
    public static void queryBoundAccount(final WACallback<WAAccountResult> callback) {
        // The leading true argument is passed through to the component unchanged.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (null != callback) {
                LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA account manager not supported");
            }
            return;
        }
        user.queryBoundAccount(true, callback);
    }

    /**
     * 身份验证
     */
    public static void identityCheck(final String channel, final String identity, final WACallback<WAResult> callback) {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA identityCheck not supported");
        }
    }

    /**
     * 是否能执行身份验证
     */
    public static boolean canCheckIdentity() {
        // Returns false when the "WINGA" component is missing; otherwise the component decides.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA canCheckIdentity not supported");
            return false;
        }
        return user.canCheckIdentity();
    }

    /**
     * 是否能执行账号管理
     */
    public static boolean canOpenAccountManager() {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA canOpenAccountManager not supported");
        }
        return false;
    }

    /**
     * 是否能执行账号切换
     */
    public static boolean canOpenAccountSwitch() {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA canOpenAccountSwitch not supported");
        }
        return false;
    }


    /**
     * 是否能打开防沉迷
     */

    public static boolean canOpenRealNameAuth(Activity activity) {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA RealNameAuth not supported");
        }
        return false;
    }

    /**
     * 打开防沉迷
     */

    public static void openRealNameAuthManager(final Activity activity, final WACallback<WACertificationInfo> callback) {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA RealNameAuth not supported");
        }
    }

    /**
     * Routed by the caller's platform. An unknown platform gives code 400 to the callback, when
     * present, and an error log.
     */
    public static void queryUserCertificationInfo(final Activity activity, String platform, final WACallback<WACertificationInfo> callback){
        WAIUser user = WAComponentFactory.createComponent(platform, "USR");
        if(user == null){
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + platform + "\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "Query loginUser authenticate state failed: Platform \"" + platform + "\" not found");
            return;
        }
        user.queryUserCertificationInfo(activity, callback);
    }

    /**
     * Same routing and 400 error as queryUserCertificationInfo. The result arrives as an Integer
     * state from the component.
     */
    public static void queryLoginUserAuthenticateState(final Activity activity, String platform, final WACallback<Integer> callback){
        WAIUser user = WAComponentFactory.createComponent(platform, "USR");
        if(user == null){
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "Platform \"" + platform + "\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "Query loginUser authenticate state failed: Platform \"" + platform + "\" not found");
            return;
        }
        user.queryLoginUserAuthenticateState(activity, callback);
    }

    /**
     * There is no callback, so a missing platform component is only visible in the error log. The
     * parameter map is passed through as given.
     */
    public static void submitRoleData(final String platform, final Activity activity, final Map<String, Object> parameter){
        WAIUser user = WAComponentFactory.createComponent(platform, "USR");
        if(user == null){
            LogUtil.e("WA_INTERFACE_4.9.0", "Submit role data failed: Platform \"" + platform + "\" not found");
            return;
        }
        user.submitRoleData(activity, parameter);
    }

    /**
     * 拉取用户中心公告（H5链接地址）
     */
    public static void getUserCenterNotice(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        // Fetches the notice data only. showUserCenterNoticeUI is the variant that displays it;
        // both report code 400 when "WINGA" is missing.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA get user center Notice not supported");
            return;
        }
        user.getUserCenterNoticeData(activity, callback);
    }

    /**
     * 显示用户中心公告UI
     */
    public static void showUserCenterNoticeUI(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        // Same lookup and error path as getUserCenterNotice, but asks the component to show the
        // notice UI.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA show user center ui not supported");
            return;
        }
        user.showUserCenterNoticeUI(activity, callback);
    }

    /**
     * 是否支持用户中心
     */
    public static boolean isOpenUserCenter() {
        // False when "WINGA" is missing, otherwise the component's answer.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA isOpenUserCenter not supported");
            return false;
        }
        return user.isOpenUserCenter();
    }

    /**
     * 打开账号中心
     */
    public static void openAccountCenter(Activity activity, WAAccountCallback callback) {
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA AccountCenter not supported");
        }
    }


    public static boolean isOpenDeleteAccount() {
        // False when "WINGA" is missing, otherwise the component's answer.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA isOpenDeleteAccount not supported");
            return false;
        }
        return user.isOpenDeleteAccount();
    }


    public static void requestDeleteAccount(final WACallback<WADeleteResult> callback) {
        // When the component is missing, only a log line is written; the callback is not invoked
        // on this path.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA requestDeleteAccount not supported");
            return;
        }
        user.requestDeleteAccount(callback);
    }

    public static void requestDeleteAccountUI(final Activity activity, final WACallback<WAResult> callback) {
        // UI variant of requestDeleteAccount. It shares the missing-component behaviour: log only,
        // no callback.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null){
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA requestDeleteAccountUI not supported");
            return;
        }
        user.requestDeleteAccountUI(activity, callback);
    }

    public static void cancelRequestDeleteAccount(final String password, final WACallback<WAResult> callback) {
        // The password is passed to the component as given; a missing component is only logged.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA cancelRequestDeleteAccount not supported");
            return;
        }
        user.cancelRequestDeleteAccount(password, callback);
    }

    /**
     * 打开游戏评价
     */
    public static void openGameReview(Activity activity, WAGameReviewCallback callback) {
        // Uses the "WINGA" user component. openReview below uses a different component and module.
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if(user == null){
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy-- WA openReview not supported");
            return;
        }
        user.openGameReview(activity, callback);
    }

    public static void openReview(Activity activity, WACallback<Boolean> callback){
        // Looks up the "CORE" module of the "GOOGLE" platform, not a "USR" component. A miss
        // reports code 400 with true as the result data.
        WAICore core = WAComponentFactory.createComponent("GOOGLE", "CORE");
        if(core == null){
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA openReview not supported");
            if(callback != null)
                callback.onError(WACallback.CODE_ERROR, "WA openReview not supported", true, null);
            return;
        }
        core.openReview(activity, callback);
    }


    /**
     * Stores the value on the WASdkProperties singleton, so it affects later login flows
     * process-wide rather than any single call.
     */
    public static void setLoginFlowType(int flowType){
        WASdkProperties.getInstance().setLoginFlowType(flowType);
    }
    /**
     * 设置悬浮窗切换账号监听
     *
     * @param channel                   渠道
     * @param loginResultCallback       回调登录结果
     */
    public static void setSuspendWindowChangeAccountListener(Activity activity, String channel, final WACallback<WALoginResult> loginResultCallback) {
        // Routed by the caller's channel. An unknown channel gives code 400 to the callback, when
        // present, before the error log.
        WAIUser user = WAComponentFactory.createComponent(channel, "USR");
        if(user == null){
            if(loginResultCallback != null)
                loginResultCallback.onError(WACallback.CODE_ERROR, "Platform \"" + channel + "\" not supported!", null, null);
            LogUtil.e("WA_INTERFACE_4.9.0", "Set suspend window change account listener failed: Platform \"" + channel + "\" not found");
            return;
        }
        user.setSuspendWindowChangeAccountListener(activity, loginResultCallback);
    }

    /**
     * 显示隐私条约窗口
     */
    public static void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {
        // Components are initialized with this activity before the "WINGA" lookup is made.
        WASdkProperties.getInstance().initComponents(activity);
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if(user == null){
            LogUtil.e("WA_INTERFACE_4.9.0", "WAUserProxy--" + "WA openPrivacyAgreementWindow not supported");
        }
    }

    public static void showCustomerCenter(Activity activity, WAAccountCallbackV2 callbackV2, WACallback<WAResult> callback) {
        // Uses waUser, so a missing component is logged with this method's name and the call is
        // silently skipped. The fourth argument is always null.
        WAIUser user = waUser("showCustomerCenter");
        if (user != null) {
            user.showCustomerCenter(activity, callbackV2, callback, null);
        }
    }

    /**
     * Fans out to every registered "USR" component, like logout, handing each the same context and
     * intent. Components the factory cannot build are skipped.
     */
    public static void entryLoginInit(final Context context, Intent intent) {
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent component : components.values()) {
            WAIUser user = WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (user != null) {
                user.entryLoginInit(context, intent);
            }
        }
    }

    /**
     * Shared "WINGA" lookup that logs the caller's name when the component is missing and returns
     * the result, possibly null; callers must null-check it.
     */
    private static WAIUser waUser(String caller){
        WAIUser user = WAComponentFactory.createComponent("WINGA", "USR");
        if(user == null)
            LogUtil.e("WA_INTERFACE_4.9.0", "Not Support USER module in CHANNEL_WA, Call by method:" + caller);
        return user;
    }

}
