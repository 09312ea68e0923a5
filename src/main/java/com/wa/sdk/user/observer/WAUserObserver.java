/*
 * Abstract receiver of user events: subclasses must handle login results and logout, and may also
 * override onFirstEnterGame.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

/**
 * Observer of the user state, registered through WAIUser.registerUserObserver.
 */
public abstract class WAUserObserver {

    public abstract void onLoginResult(int code, String message, WALoginResult result);

    public abstract void onLogout();

    /**
     * Called the first time a game user id is set after start-up; does nothing by default.
     */
    public void onFirstEnterGame() {
    }
}
