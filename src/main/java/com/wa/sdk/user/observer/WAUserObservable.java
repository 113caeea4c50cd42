/*
 * Keeps the registered WAUserObservers and tells each of them of a login, a new game user id and
 * the first entry into the game.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用户事件被观察者，通知已注册的 WAUserObserver
 */
public class WAUserObservable {
    private final List<WAUserObserver> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(WAUserObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notifyLogin(WALoginResult result) {
        for (WAUserObserver observer : observers) {
            observer.onLogin(result);
        }
    }

    public void notifyUpdateGameUserId(String gameUserId) {
        for (WAUserObserver observer : observers) {
            observer.onUpdateGameUserId(gameUserId);
        }
    }

    public void notifyFirstEnterGame() {
        for (WAUserObserver observer : observers) {
            observer.onFirstEnterGame();
        }
    }
}
