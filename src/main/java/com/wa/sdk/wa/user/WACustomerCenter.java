/*
 * The customer center of the WINGA user component: a dialog over the game showing the logged-in
 * account, with switch account (the login UI without cache; the new account reaches
 * onLoginAccountChanged), bind or unbind platform accounts (the account manager of the component;
 * changes reach onBoundAccountChanged) and, while AccountDeletionManager has deletion open, delete
 * account (the deletion screen; its outcome reaches the callback and closes the center).
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackWrapper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountCallbackV2;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WABindResultV2;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WALoginResultV2;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.R;

public final class WACustomerCenter {

    private final Activity activity;
    private final WAAccountCallbackV2 callbackV2;
    private final WACallback<WAResult> callback;
    private final Dialog dialog;

    private WACustomerCenter(Activity activity, WAAccountCallbackV2 callbackV2, WACallback<WAResult> callback) {
        this.activity = activity;
        this.callbackV2 = callbackV2;
        this.callback = callback;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wa_sdk_dialog_customer_center);
        dialog.findViewById(R.id.wa_sdk_btn_cc_switch).setOnClickListener(v -> switchAccount());
        dialog.findViewById(R.id.wa_sdk_btn_cc_bound).setOnClickListener(v -> manageBoundAccounts());
        View delete = dialog.findViewById(R.id.wa_sdk_btn_cc_delete);
        delete.setVisibility(AccountDeletionManager.getInstance().isAccountDeletionOpen() ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> deleteAccount());
        dialog.findViewById(R.id.wa_sdk_btn_cc_close).setOnClickListener(v -> dialog.dismiss());
        showAccount();
    }

    /**
     * Opens the center; with no one logged in it does not open and the callback gets
     * onError(CODE_NOT_LOGIN).
     */
    public static void show(Activity activity, WAAccountCallbackV2 callbackV2, WACallback<WAResult> callback) {
        if (!WASdkProperties.getInstance().isLogin()) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "user not login", null, null);
            }
            return;
        }
        activity.runOnUiThread(() -> new WACustomerCenter(activity, callbackV2, callback).dialog.show());
    }

    private void showAccount() {
        WALoginSession session = WASdkLogin.getInstance().getLoginSession();
        StringBuilder bound = new StringBuilder();
        for (WABindResult account : session.getBoundAccounts()) {
            bound.append(bound.length() == 0 ? "" : ", ").append(account.getPlatform())
                    .append(" (").append(account.getPlatformUserId()).append(')');
        }
        TextView text = dialog.findViewById(R.id.wa_sdk_tv_cc_account);
        text.setText(activity.getString(R.string.wa_sdk_cc_account, session.getUserId(), session.getPlatform(),
                bound.length() == 0 ? activity.getString(R.string.wa_sdk_cc_none) : bound));
    }

    private void switchAccount() {
        final String lastUserId = WASdkLogin.getInstance().getLoginSession().getUserId();
        WASdkUser.getInstance().loginUI(activity, false, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, WALoginResult result) {
                showAccount();
                // picking the account already logged in is no change
                if (callbackV2 != null && !result.getUserId().equals(lastUserId)) {
                    callbackV2.onLoginAccountChanged(new WALoginResultV2(result));
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                ToastUtils.showShortToast(activity, message);
            }
        });
    }

    private void manageBoundAccounts() {
        new WAAccountManagerDialog(activity, WASdkUser.getInstance(), new WAAccountCallback() {
            @Override
            public void onBoundAccountChanged(boolean isBinding, WABindResult result) {
                showAccount();
                if (callbackV2 != null) {
                    callbackV2.onBoundAccountChanged(isBinding, new WABindResultV2(result));
                }
            }

            // the account manager changes only the bound accounts
            @Override
            public void onLoginAccountChanged(WALoginResult result) {
            }

            @Override
            public void onRealNameAuthChanged(WAResult<WACertificationInfo> result) {
            }
        }).show();
    }

    /** A successful request logs the account out (AccountDeletionManager), so the center closes. */
    private void deleteAccount() {
        AccountDeletionManager.getInstance().startAccountDeletion(activity, new WACallbackWrapper<WAResult>(callback) {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                dialog.dismiss();
                super.onSuccess(code, message, result);
            }
        });
    }
}
