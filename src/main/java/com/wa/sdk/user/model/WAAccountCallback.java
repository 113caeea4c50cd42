/*
 * Told of the changes made in the account manager: the login account, a bound account and the
 * real-name status.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 账号管理回调
 */
public interface WAAccountCallback {
    void onLoginAccountChanged(WALoginResult result);

    void onBoundAccountChanged(boolean isBinding, WABindResult result);

    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);
}
