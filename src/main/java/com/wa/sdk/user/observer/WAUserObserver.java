/*
 * Told of user events: a login, a new game user id and the first entry into the game.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

/**
 * 用户事件观察者
 */
public interface WAUserObserver {
    void onLogin(WALoginResult result);

    void onUpdateGameUserId(String gameUserId);

    void onFirstEnterGame();
}
