/*
 * Base type for platform core components that WACoreProxy drives. Only initialize and setDebugMode
 * are abstract. Every other hook is a no-op that returns "", false, or never calls its callback,
 * so a subclass overrides just what its platform supports.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

public abstract class WAICore {


    public abstract void initialize(Activity activity);

    public void onAppCreate(Application application) {
    }

    /**
     * Callers such as WACoreProxy.initialize wait on this callback, so a main core must call
     * onSuccess or onError here.
     */
    public void loadParameterAsync(Context context, WACallback<Void> callback) {
    }

    public boolean loadOnlineParameterAndWaite() {
        return false;
    }

    public abstract void setDebugMode(boolean z);

    public void destroy(Context context) {

    }

    public void exitGame(Activity activity, WACallback<WAResult> callback) {
    }

    public void reportInstallCampaign(Context context) {
    }

    public String getClientId(Context context) {
        return "";
    }

    public void showOpenUrl(Context context, WACallback<WAResult> callback) {
    }

    public String getPrivacyUpdateTime(Context context) {
        return "";
    }

    public String getPrivacyUrl(Context context) {
        return "";
    }

    public void showPrivacyUI(Context context, WACallback<WAResult> callback) {
    }

    public String getGGAdvertisingId(Context context) {
        return "";
    }

    public void getHWAdvertisingId(Context context, WACallback<String> callback) {
    }

    public void fetchDeferredAppLinkData(Context context, WACallback<String> callback) {
    }
}
