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
