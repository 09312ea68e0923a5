/*
 * Static entry points for hot update: each call asks WAComponentFactory for the "WAHUP"/"HUP"
 * component anew and forwards to it, or stops early when the factory returns null.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.hup.model.WAUpdateInfo;

public final class WAHupProxy {
    /**
     * Without a callback there is no one to notify, so a missing component is only logged.
     */
    public static void checkUpdate() {
        WAIHup hup = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        if (hup == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Hot update not supported by sdk");
            return;
        }

        hup.checkUpdate();
    }

    public static void checkUpdate(final WACallback<WAUpdateInfo> callback) {
        WAIHup hup = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        // A missing component is reported with -102; a null callback makes the failure silent.
        if (hup == null) {
            if (callback != null) {
                callback.onError(-102, "Hup not supported by sdk", null, null);
            }

            return;
        }

        hup.checkUpdate(callback);
    }

    public static void startUpdate(WAUpdateInfo updateInfo, final WACallback<String> callback) {
        WAIHup hup = (WAIHup) WAComponentFactory.createComponent("WAHUP", "HUP");
        if (hup == null) {
            if (callback != null) {
                callback.onError(-102, "Hup not supported by sdk", null, null);
            }

            return;
        }

        hup.startUpdate(updateInfo, callback);
    }
}
