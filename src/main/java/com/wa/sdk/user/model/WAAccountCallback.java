/*
 * Three callbacks from the account pages: the binding changed (with isBound and its result), the
 * login account changed, and the real-name state changed.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Listener of the account manager and account center pages.
 */
public interface WAAccountCallback {

    void onBoundAccountChanged(boolean isBound, WABindResult result);

    void onLoginAccountChanged(WALoginResult result);

    void onRealNameAuthChanged(WAResult<WACertificationInfo> result);
}
