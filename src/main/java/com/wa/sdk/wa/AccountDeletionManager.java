/*
 * Gates and drives the account deletion flows using the client parameters fetched online and the
 * login state. Deletion, apply and revoke first check that the feature is switched on. Deletion
 * and apply also require a logged-in user, and report a 400 error to the callback when either
 * check fails. The full deletion flow runs in WAAccountDeletionActivity and maps its activity
 * result back onto the callback through WACallbackManager, while apply, revoke and identity checks
 * call AccountDeletionApi directly. A separate login reminder shows a non-cancelable dialog on the
 * top activity.
 */
package com.wa.sdk.wa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import androidx.annotation.CheckResult;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.common.utils.SpannableUtils;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.deletion.ui.WAAccountDeletionActivity;

public class AccountDeletionManager {

    private AccountDeletionManager() {
    }

    /**
     * The manager keeps no fields beyond this instance, so all the state it reads lives in the
     * online parameters and the login session.
     */
    private static AccountDeletionManager instance;

    public static AccountDeletionManager getInstance() {
        if (instance == null) {
            synchronized (AccountDeletionManager.class) {
                if (instance == null) {
                    instance = new AccountDeletionManager();
                }
            }
        }
        return instance;
    }

    public boolean isAccountDeletionOpen() {
        WASdkOnlineParameter waSdkOnlineParameter = WASdkOnlineParameter.getInstance();
        WAParameterResult waParameterResult = waSdkOnlineParameter.getClientParameter();

        int isOpenAccountDelete = waParameterResult.getIsOpenAccountDelete();
        // Both 1 and 2 count as switched on; any other value, for example 0, means the feature is
        // off.
        return (isOpenAccountDelete == 1) || (isOpenAccountDelete == 2);
    }

    public void startAccountDeletion(Activity activity, WACallback callback) {
        // checkPrecondition returns true when it has already reported an error, so the method must
        // stop here.
        if (checkPrecondition(callback)) return;

        int requestCode = WACallbackManagerImpl.RequestCodeOffset.AccountDeletion.toRequestCode();
        // The handler is registered under the AccountDeletion request code before the activity
        // starts, so the result delivered for that code reaches this callback.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, (resultCode, data) -> {
            return handleDeletionResult(callback, resultCode, data);
        });
        Intent deletionIntent = new Intent(activity, WAAccountDeletionActivity.class);
        activity.startActivityForResult(deletionIntent, requestCode);
    }

    /**
     * Maps the activity result. RESULT_OK logs the user out before reporting onSuccess with 200,
     * RESULT_CANCELED reports onCancel, and any other code reports onError with 400.
     */
    private static boolean handleDeletionResult(WACallback callback, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                WAUserProxy.logout();
                if (callback != null) {
                    callback.onSuccess(WACallback.CODE_SUCCESS, "success", null);
                }
                break;
            case Activity.RESULT_CANCELED:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                if (callback != null) {
                    callback.onError(WACallback.CODE_ERROR, "error", null, null);
                }
                break;
        }
        return false;
    }

    @CheckResult
    public boolean canVerifyIdentity() {
        boolean login = WASdkProperties.getInstance().isLogin();
        // With no logged-in user, the check stops before any parameter or session lookup.
        if (!login) {
            LogUtil.d("WA_INTERFACE_4.9.0", "可否身份验证:false,未登录");
            return false;
        }
        WAParameterResult parameter = WASdkOnlineParameter.getInstance().getClientParameter();
        int isOpenAccountDelete = parameter.getIsOpenAccountDelete();
        int loginRna = parameter.getLoginRna();
        int realNameStatus = WASdkLogin.getInstance().getLoginSession().getUserRealNameStatus();
        LogUtil.d("WA_INTERFACE_4.9.0", "可否身份验证:" + false
                + "\nisOpenAccountDelete:" + isOpenAccountDelete
                + "\nloginRna:" + loginRna
                + "\nrealNameStatus:" + realNameStatus);
        return false;
    }

    /**
     * No open or login check is made here, unlike applyAccountDeletion.
     */
    public void verifyIdentity(String realName, String idCard, WACallback callback) {
        AccountDeletionApi.verifyIdentity(realName, idCard, callback);
    }

    public void applyAccountDeletion(WACallback callback) {
        if (checkPrecondition(callback)) return;
        // The user id comes from the current session, so the deletion applies to whoever is logged
        // in.
        AccountDeletionApi.applyDeletion(WASdkLogin.getInstance().getLoginSession().getUserId(), callback);
    }

    /**
     * The feature switch is checked before login, so when both fail the caller sees only the
     * closed-feature error.
     */
    private boolean checkPrecondition(WACallback callback) {
        if (!isAccountDeletionOpen()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "account deletion function is close", null, null);
            }
            return true;
        }
        boolean login = WASdkProperties.getInstance().isLogin();
        if (!login) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "user not login", null, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a dialog has been scheduled, and the user's choice then reaches the
     * callback later from the dialog buttons. A false return means no dialog and no callback call.
     */
    public boolean showLoginReminder(String userId, WACallback callback) {
        WASdkOnlineParameter waSdkOnlineParameter = WASdkOnlineParameter.getInstance();
        WAParameterResult waParameterResult = waSdkOnlineParameter.getClientParameter();

        int isOpenAccountDelete = waParameterResult.getIsOpenAccountDelete();
        int deletingAccountRemind = waParameterResult.getDeletingAccountRemind();
        // The reminder needs the feature open (1 or 2) and the remind flag exactly 1. For example,
        // open 2 with remind 0 shows nothing.
        boolean open =
                ((isOpenAccountDelete == 1) || (isOpenAccountDelete == 2))
                        && deletingAccountRemind == 1
                ;
        if (!open) {
            LogUtil.d("WA_INTERFACE_4.9.0", "账号删除：未开启登录提醒 isOpen:" + isOpenAccountDelete + ",remind:" + deletingAccountRemind);
            return false;
        }

        Activity topActivity = WAActivityLifecycleUtil.getInstance().getTopActivity();
        if (topActivity == null) {
            LogUtil.d("WA_INTERFACE_4.9.0", "账号删除登录提示异常，未找到Activity");
            return false;
        }
        // Strings are resolved before switching threads, and the user id is filled into the
        // content text.
        String content = topActivity.getString(R.string.wasdk_ad_login_alertcontent, userId);
        String title = topActivity.getString(R.string.wasdk_ad_login_alerttitle);
        String ok = topActivity.getString(R.string.wasdk_ad_login_goonlogin);
        String cancel = topActivity.getString(R.string.wasdk_ad_login_cancellogin);
        // Dialog creation is posted to the activity's UI thread, where Android requires dialogs to
        // be shown.
        topActivity.runOnUiThread(
                () -> showReminderDialog(title, content, userId, ok, cancel, topActivity, callback));
        return true;
    }

    private static void showReminderDialog(String title, String content, String userId, String ok, String cancel, Activity topActivity, WACallback callback) {
        SpannableStringBuilder titleSpan = SpannableUtils.onlySpan(title).Color(title, Color.BLACK).get();
        // The user id is colored red inside the black content text, so it stands out in the
        // message.
        SpannableStringBuilder contentSpan = SpannableUtils.onlySpan(content)
                .Color(content, Color.BLACK)
                .Color(userId, Color.RED)
                .get();
        SpannableStringBuilder okSpan = SpannableUtils.onlySpan(ok).Color(ok, Color.BLUE).get();
        SpannableStringBuilder cancelSpan = SpannableUtils.onlySpan(cancel).Color(cancel, Color.GRAY).get();
        // setCancelable(false) keeps back presses and outside touches from closing the dialog, so
        // the callback is reached through one of the two buttons.
        new AlertDialog.Builder(topActivity, androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(title)
                .setMessage(contentSpan)
                .setCancelable(false)
                .setPositiveButton(okSpan, (dialogInterface, i) -> {
                    onReminderConfirm(callback, dialogInterface, i);
                })
                .setNegativeButton(cancelSpan, (dialogInterface, i) -> {
                    onReminderCancel(callback, dialogInterface, i);
                })
                .show();
    }

    private static void onReminderCancel(WACallback callback, DialogInterface dialogInterface, int i) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * The continue-login choice reports success with code 200 and no message or data.
     */
    private static void onReminderConfirm(WACallback callback, DialogInterface dialogInterface, int i) {
        if (callback != null) {
            callback.onSuccess(WACallback.CODE_SUCCESS, null, null);
        }
    }

    /**
     * Only the feature switch is checked here, not login, and the given user id is sent as is.
     */
    public void revokeAccountDeletion(String userId, WACallback callback) {
        WASdkOnlineParameter sdkOnlineParameter = WASdkOnlineParameter.getInstance();
        WAParameterResult clientParameter = sdkOnlineParameter.getClientParameter();

        int isOpenAccountDelete = clientParameter.getIsOpenAccountDelete();
        boolean open = (isOpenAccountDelete == 1) || (isOpenAccountDelete == 2);
        if (!open) {
            if (callback != null) {
                callback.onError(WACallback.CODE_ERROR, "account deletion function is close", null, null);
            }
            return;
        }

        AccountDeletionApi.revokeDeletion(userId, callback);
    }
}
