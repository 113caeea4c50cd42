/*
 * The account manager dialog: a row for each platform that can be bound, showing its bound account
 * with an unbind button, or a bind button.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;

/**
 * 账号管理弹窗：每个可绑定平台一行（已绑定的账号或未绑定）及绑定/解绑按钮，变化通过 WAAccountCallback 告知
 */
final class WAAccountManagerDialog extends Dialog {
    /**
     * Kept as an Activity because bindingAccount needs one and error toasts are shown on it.
     */
    private final Activity activity;
    private final WASdkUser user;
    private final WAAccountCallback callback;
    /**
     * Set only in onCreate, so showRows, reached through refresh, depends on onCreate having run
     * first.
     */
    private LinearLayout rows;

    /**
     * callback may be null; bind and unbind check for it before reporting a change.
     */
    WAAccountManagerDialog(Activity activity, WASdkUser user, WAAccountCallback callback) {
        super(activity);
        this.activity = activity;
        this.user = user;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android throws if it is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_sdk_dialog_account_manager);
        rows = findViewById(R.id.wa_sdk_layout_account_rows);
        findViewById(R.id.wa_sdk_btn_account_close).setOnClickListener(v -> dismiss());
        refresh();
    }

    private void refresh() {
        // Every refresh queries the bound accounts again and rebuilds all rows; on error Answer
        // only shows a toast, so the old rows stay.
        user.queryBoundAccount(true, new Answer<WAAccountResult>() {
            @Override
            public void onSuccess(int code, String message, WAAccountResult result) {
                showRows(result);
            }
        });
    }

    private void showRows(WAAccountResult result) {
        // Cleared first so that repeated refreshes replace the rows instead of adding to them.
        rows.removeAllViews();
        // One row per USR component that is not a WA login platform: with components A, B and C,
        // where A is a login platform, B and C get rows.
        for (String platform : WASdkProperties.getInstance().getComponentsByModule("USR").keySet()) {
            if (WASdkProperties.getInstance().isWaLoginPlatform(platform)) {
                continue;
            }
            String platformUserId = null;
            // If several accounts match the platform, the last one found wins.
            for (WABindResult account : result.getAccounts()) {
                if (platform.equals(account.getPlatform())) {
                    platformUserId = account.getPlatformUserId();
                }
            }
            TextView label = new TextView(getContext());
            label.setText(platformUserId == null
                    ? getContext().getString(R.string.wa_sdk_account_not_bound, platform)
                    : getContext().getString(R.string.wa_sdk_account_bound, platform, platformUserId));
            Button action = new Button(getContext());
            action.setText(platformUserId == null ? R.string.wa_sdk_bind : R.string.wa_sdk_unbind);
            // The bound state is fixed when the row is built; a click after a change acts on this
            // value until the next refresh rebuilds the row.
            final String boundId = platformUserId;
            action.setOnClickListener(v -> {
                if (boundId == null) {
                    bind(platform);
                } else {
                    unbind(platform, boundId);
                }
            });
            rows.addView(label);
            rows.addView(action);
        }
    }

    private void bind(String platform) {
        // The third argument is passed as null; the outcome goes to BindAnswer, whose success
        // reports the change and refreshes.
        user.bindingAccount(activity, platform, null, new BindAnswer() {
            @Override
            public void onSuccess(int code, String message, WABindResult result) {
                if (callback != null) {
                    callback.onBoundAccountChanged(true, result);
                }
                refresh();
            }
        });
    }

    private void unbind(final String platform, final String platformUserId) {
        user.unBindAccount(platform, platformUserId, new Answer<WAResult>() {
            @Override
            public void onSuccess(int code, String message, WAResult result) {
                if (callback != null) {
                    callback.onBoundAccountChanged(false,
                            new WABindResult(WASdkLogin.getInstance().getLoginSession().getUserId(), platform, platformUserId));
                }
                // The refresh runs after the callback, so the rows reflect the unbind.
                refresh();
            }
        });
    }

    /** An answer whose error shows as a toast; a cancel changes nothing. */
    private abstract class Answer<T> implements WACallback<T> {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(int code, String message, T result, Throwable throwable) {
            // The server's message is shown as a toast; the rows and the callback are left
            // unchanged.
            ToastUtils.showShortToast(activity, message);
        }
    }

    /**
     * Adds the WABindCallback type that bindingAccount takes to Answer's cancel and error
     * handling, so a bind failure also shows as a toast.
     */
    private abstract class BindAnswer extends Answer<WABindResult> implements WABindCallback {
    }
}
