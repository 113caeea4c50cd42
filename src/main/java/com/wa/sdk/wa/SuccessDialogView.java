/*
 * Wraps a dialog's success page: it binds the page layout and a go-to-login button whose click
 * just dismisses the dialog, and lets callers show or hide the page.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

public class SuccessDialogView extends DialogPresenter {
    private View successLayout;

    public SuccessDialogView(Dialog dialog) {
        super(dialog, null);
        bindViews();
    }

    private void onGoToLoginClicked(View view) {
        dialog.dismiss();
    }

    private void bindViews() {
        successLayout = dialog.findViewById(R.id.wa_layout_page_success);

        Button btnGoToLogin = dialog.findViewById(R.id.wa_btn_go_to_login);
        btnGoToLogin.setOnClickListener(this::onGoToLoginClicked);
    }

    @Override
    public void release() {
    }

    /**
     * successLayout is bound in the constructor, so this works right after construction.
     */
    public void setSuccessVisible(boolean visible) {
        successLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
