/*
 * Stand-in for com.appsflyer.AppsFlyerConversionListener (AppsFlyer Android SDK), which can't be had
 * here: the attribution callbacks an app hands to AppsFlyerLib.init.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
