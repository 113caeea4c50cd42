/*
 * The callback of bindingAccount: a WACallback whose result is the bound account.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * 绑定平台账号回调
 */
public interface WABindCallback extends WACallback<WABindResult> {
}
