/*
 * Adds two progress hooks, carrying the platform and a token, to the WACallback that finally
 * receives the WABindResult.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Callback of an account binding; it also hears when the platform login starts and when the
 * binding request is sent.
 */
public interface WABindCallback extends WACallback<WABindResult> {

    void onLoginAccount(String platform);

    void onBindingAccount(String accessToken, String platform);
}
