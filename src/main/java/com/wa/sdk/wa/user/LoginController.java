/*
 * What the user component needs of the login: the current session, and a token refresh when the
 * server says the token has expired.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;

/**
 * 登录状态控制
 */
public interface LoginController {

    WALoginSession getLoginSession();

    /**
     * When code says the session token has expired, refreshes the token and then runs onRefreshed;
     * a failed refresh ends the session and reports to callback.onError.
     *
     * @return true when the code was handled here (the caller must not report it)
     */
    boolean refreshToken(int code, WACallback callback, Runnable onRefreshed);
}
