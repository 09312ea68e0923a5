/*
 * Adapts the core SDK interface to the Google channel. Initialization records a version label,
 * builds the log tag prefix from it and starts the shared Google login manager. The advertising id
 * is looked up by reflection, so a missing Play Services library, a missing method or an access
 * failure ends in an empty string rather than an exception. Ads default to enabled unless the
 * manifest turns them off.
 */
package com.wa.sdk.gg.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.google.GoogleLoginManager;
import com.wa.sdk.google.GoogleSdkInfo;
import com.wa.sdk.google.LogTags;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WAGGCore extends WAICore {

    private static final String LOG_TAG = "WAGGCore";

    @Override
    public void initialize(Activity activity) {
        // The version has to be set before the next line, because the tag prefix is built by
        // putting "WASDK_" in front of it.
        GoogleSdkInfo.version = "4.3.0_GOOGLE4.3.0";
        LogTags.tagPrefix = "WASDK_" + GoogleSdkInfo.version;
        GoogleLoginManager.getInstance().init(activity);
    }

    /**
     * Left empty, so the debug flag has no effect for this channel.
     */
    @Override
    public void setDebugMode(boolean started) {
    }

    @Override
    public String getGGAdvertisingId(Context context) {
        Bundle bundle = WAUtil.getMataDatasFromManifest(context);
        // Only an explicit false under this key disables ads, and then the client is never
        // touched. A missing bundle or a missing key both count as enabled.
        boolean flag = bundle == null || bundle.getBoolean("com.wa.sdk.interface.ENABLE_ADS", true);
        if (!flag) {
            return "";
        }
        // The advertising id client is resolved by reflection from names built at runtime
        String strClientClsName = "com.goog" + "le.and" + "roid.g" + "ms.ad" + "s.ide" + "ntifi" + "er.Adv" + "ertis" + "ingId" + "Client";
        String strAIDGetInfo = "g" + "etAdv" + "ertis" + "ingId" + "Info";
        String aId = "";
        try {
            LogUtil.v(LOG_TAG, "start get GAID");
            // This throws ClassNotFoundException when the ads identifier library is absent. It is
            // caught below and leaves aId empty.
            Class<?> cls = Class.forName(strClientClsName);
            LogUtil.v(LOG_TAG, "getting gaid cls not null");
            // This is a static method that takes a Context, which is why invoke is given a null
            // receiver.
            Method aIDMethod = cls.getMethod(strAIDGetInfo, Context.class);
            aIDMethod.invoke(null, context);
            Object adInfo = aIDMethod.invoke(null, context);
            // getId is resolved on the runtime class of the returned info object.
            Method adIDMethodClient = adInfo.getClass().getMethod("getId");
            Object objAdId = adIDMethodClient.invoke(adInfo);
            // A null id keeps the empty default.
            if (objAdId != null) {
                aId = objAdId.toString();
            }
        } catch (ClassNotFoundException e) {
            LogUtil.w(LOG_TAG, "------Could not invoke aIDmethod, ClassNotFoundException------" + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogUtil.w(LOG_TAG, "------Could not invoke aIDmethod, NoSuchMethodException------" + e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtil.w(LOG_TAG, "------Could not invoke aIDmethod, IllegalAccessException------" + e.getMessage());
        } catch (InvocationTargetException e) {
            LogUtil.w(LOG_TAG, "------Could not invoke aIDmethod, InvocationTargetException------" + e.getMessage());
        }
        LogUtil.e(LOG_TAG, "------ GAID(google ads id) is: " + aId + " ------");
        return aId;
    }
}
