/*
 * The online client parameters: server-side switches for the account deletion, real-name,
 * customer-service and user-center features. Each switch is 0 (off) unless the server says
 * otherwise.
 */
package com.wa.sdk.wa.core.model;

import org.json.JSONObject;

public class WAParameterResult {
    private final int mIsOpenAccountDelete;
    private final int mLoginRna;
    private final int mDeletingAccountRemind;
    private final int mIsOpenAiHelp;
    private final String mAiHelpUrl;
    private final int mIsOpenUserCenter;

    /**
     * Reads the server's data object; null gives every switch off.
     */
    public WAParameterResult(JSONObject data) {
        JSONObject json = data == null ? new JSONObject() : data;
        this.mIsOpenAccountDelete = json.optInt("isOpenAccountDelete");
        this.mLoginRna = json.optInt("loginRna");
        this.mDeletingAccountRemind = json.optInt("deletingAccountRemind");
        this.mIsOpenAiHelp = json.optInt("isOpenAiHelp");
        this.mAiHelpUrl = json.optString("aiHelpUrl");
        this.mIsOpenUserCenter = json.optInt("isOpenUserCenter");
    }

    public int getIsOpenAccountDelete() {
        return mIsOpenAccountDelete;
    }

    public int getLoginRna() {
        return mLoginRna;
    }

    public int getDeletingAccountRemind() {
        return mDeletingAccountRemind;
    }

    public int getIsOpenAiHelp() {
        return mIsOpenAiHelp;
    }

    public String getAiHelpUrl() {
        return mAiHelpUrl;
    }

    public int getIsOpenUserCenter() {
        return mIsOpenUserCenter;
    }
}
