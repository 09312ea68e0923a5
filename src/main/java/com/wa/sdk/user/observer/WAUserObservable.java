/*
 * Broadcasts login results, logouts and the first game entry to the WAUserObserver instances held
 * in the inherited mObservers list.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.user.model.WALoginResult;

import java.util.ArrayList;

/**
 * Notifies every registered WAUserObserver. Observers are copied under the list lock and called
 * outside it, so an observer may unregister itself while being notified.
 */
public class WAUserObservable extends WAObservable<WAUserObserver> {

    private ArrayList<WAUserObserver> snapshot() {
        synchronized (mObservers) {
            // Each notify walks its own copy, so an observer added or removed during a
            // notification takes effect only on the next one.
            return new ArrayList<>(mObservers);
        }
    }

    public void notifyLoginResult(int code, String message, WALoginResult result) {
        for (WAUserObserver observer : snapshot()) {
            observer.onLoginResult(code, message, result);
        }
    }

    public void notifyLogout() {
        for (WAUserObserver observer : snapshot()) {
            observer.onLogout();
        }
    }

    /**
     * Observers that do not override onFirstEnterGame receive an empty call here.
     */
    public void notifyFirstEnterGame() {
        for (WAUserObserver observer : snapshot()) {
            observer.onFirstEnterGame();
        }
    }
}
