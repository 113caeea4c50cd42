/*
 * The account deletion screen AccountDeletionManager.startAccountDeletion opens: a dialog that asks
 * the player to confirm, applies the deletion for the logged-in account and shows the success page
 * (SuccessDialogView). The activity finishes when the dialog goes away: RESULT_OK after a
 * successful request, RESULT_CANCELED when the player backs out, RESULT_FIRST_USER when the
 * request failed.
 */
package com.wa.sdk.wa.user.deletion.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.ToastUtils;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.DialogPresenter;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SuccessDialogView;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WASdkLogin;

public class WAAccountDeletionActivity extends Activity {

    private Dialog dialog;
    private DialogPresenter successPage;
    private int result = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.wa_sdk_dialog_account_deletion);
        TextView content = dialog.findViewById(R.id.wa_sdk_tv_deletion_content);
        // a login in the waiting period cancels the request only through the login reminder
        boolean remind = WASdkOnlineParameter.getInstance().getClientParameter().getDeletingAccountRemind() == 1;
        content.setText(getString(remind ? R.string.wa_sdk_ad_confirm_content : R.string.wa_sdk_ad_confirm_content_no_remind,
                WASdkLogin.getInstance().getLoginSession().getUserId()));
        dialog.findViewById(R.id.wa_sdk_btn_deletion_confirm).setOnClickListener(this::onConfirm);
        dialog.findViewById(R.id.wa_sdk_btn_deletion_cancel).setOnClickListener(v -> dialog.cancel());
        // Back, the cancel button and the success page's go-to-login button all end here.
        dialog.setOnDismissListener(d -> {
            setResult(result);
            finish();
        });
        dialog.show();
    }

    private void onConfirm(View button) {
        button.setEnabled(false);
        AccountDeletionManager.getInstance().applyAccountDeletion(new WACallback<WADeleteResult>() {
            @Override
            public void onSuccess(int code, String message, WADeleteResult data) {
                result = RESULT_OK;
                dialog.findViewById(R.id.wa_layout_page_confirm).setVisibility(View.GONE);
                TextView dates = dialog.findViewById(R.id.wa_sdk_tv_deletion_dates);
                dates.setText(getString(R.string.wa_sdk_ad_success_content, data.getApplyDate(), data.getDeleteDate()));
                SuccessDialogView page = new SuccessDialogView(dialog);
                page.setSuccessVisible(true);
                successPage = page;
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }

            @Override
            public void onError(int code, String message, WADeleteResult data, Throwable throwable) {
                LogUtil.e("WA_INTERFACE_4.9.0", "account deletion request failed: " + code + ", " + message);
                ToastUtils.showShortToast(WAAccountDeletionActivity.this, message);
                result = RESULT_FIRST_USER;
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (successPage != null) {
            successPage.release();
        }
        if (dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
