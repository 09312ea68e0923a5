/*
 * Core component that starts the AppsFlyer tracker when the SDK initializes with an Activity. It
 * first rewrites the shared version and log-tag strings. It then starts the tracker with the
 * application context and debug flag. Last, it asks a Huawei HMS core component, when the factory
 * can build one, for an advertising id. On success, the id is handed to AppsFlyer as OAID data.
 * Errors and cancels are only logged. setDebugMode lets the debug flag be switched again after
 * initialization.
 */
package com.wa.sdk.af.core;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.WAConstants;
import com.wa.sdk.appsflyer.AppsFlyerVersion;
import com.wa.sdk.appsflyer.LogTag;
import com.wa.sdk.appsflyer.track.AppsFlyerTracker;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;

public class WAAFCore extends WAICore {

    @Override
    public void initialize(Activity activity) {

        // Yields "4.3.0_APPSFLYER4.3.0", replacing the default "APPSFLYER4.3.0".
        AppsFlyerVersion.sdkVersion = "4.3.0"+"_"+"APPSFLYER"+"4.3.0";
        // TAG has to be rebuilt here because LogTag computed it once, at class load, from the old
        // sdkVersion; the result is "WASDK_4.3.0_APPSFLYER4.3.0".
        LogTag.TAG = "WASDK"+"_"+AppsFlyerVersion.sdkVersion;
        // 初始化 appsflyer
        AppsFlyerTracker.getInstance().init(activity.getApplicationContext());
        // 根据接口配置 debug 模式
        AppsFlyerTracker.getInstance().setDebugMode(WASdkProperties.getInstance().isDebugMode());

        // Without an HMS core component, the factory returns null and no OAID is ever passed to
        // AppsFlyer.
        WAICore core = (WAICore)WAComponentFactory.createComponent(WAConstants.CHANNEL_HUAWEI_HMS, WAConstants.MODULE_CORE);
        if(core != null){
            core.getHWAdvertisingId(activity, new WACallback<String>() {
                @Override
                public void onSuccess(int code, String msg, String data) {
                    applyOaid(code, msg, data);
                }

                @Override
                public void onError(int code, String msg, String data, Throwable e) {
                    logOaidFailure(code, msg, data, e);
                }

                @Override
                public void onCancel() {
                    Log.d("WASDK","AppsFlyer setOaidData cancel.");
                }
            });
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        AppsFlyerTracker.getInstance().setDebugMode(isDebug);
    }

    private void applyOaid(int code, String msg, String data) {
        LogUtil.d(LogTag.TAG, " AppsFlyerLib.getInstance().setOaidData="+ data);
        // Passes the id string received on success straight to AppsFlyer, without checking it
        // first.
        AppsFlyerLib.getInstance().setOaidData(data);
        Log.d("WASDK","AppsFlyer setOaidData success. " + data);
    }

    private void logOaidFailure(int code, String msg, String data, Throwable e) {
        Log.d("WASDK","AppsFlyer setOaidData error. code: " + code + " msg:" +
                msg + " result:" + data+" throwable:"+e);
    }
}
