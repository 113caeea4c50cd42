/*
 * The V2 form of WAAccountCallback, used by the customer center: the same changes with V2 results.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 账号管理回调（V2）
 */
public interface WAAccountCallbackV2 {
    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);

    void onLoginAccountChanged(WALoginResultV2 result);

    void onBoundAccountChanged(boolean isBinding, WABindResultV2 result);
}
