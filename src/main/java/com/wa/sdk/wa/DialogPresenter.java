/*
 * Base of the presenters that drive one page of a dialog. The dialog, which already has its
 * layout, is kept in the field dialog for the subclass to look up its views.
 */
package com.wa.sdk.wa;

import android.app.Dialog;
import android.view.View;

public abstract class DialogPresenter {

    protected final Dialog dialog;

    public DialogPresenter(Dialog dialog, View contentView) {
        this.dialog = dialog;
    }

    /**
     * Frees what the presenter holds once its dialog is no longer used.
     */
    public abstract void release();
}
