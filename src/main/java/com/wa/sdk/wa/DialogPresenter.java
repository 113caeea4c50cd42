package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;

/**
 * Base of the presenters that drive one page of a dialog. The dialog is kept in {@link #dialog}
 * for the subclass to look up its views; a non-null content view is set as the dialog's content,
 * while null means the dialog already has its layout.
 */
public abstract class DialogPresenter {

    protected final Dialog dialog;

    public DialogPresenter(Dialog dialog, View contentView) {
        this.dialog = dialog;
        if (contentView != null) {
            dialog.setContentView(contentView);
        }
    }

    /**
     * Frees what the presenter holds once its dialog is no longer used.
     */
    public abstract void release();
}
