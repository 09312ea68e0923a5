/*
 * Handles a tapped push notification. handleReceiveData ignores data without a msgId and copies
 * the extras without the SDK's control keys. It then picks an action from actionType: 1 and 5
 * start an activity, while 2 and 4 parse actionValue as JSON to open another app, a URL or a store
 * page. Unless actionType is 5 it reports the outcome through PushApi, then broadcasts the copied
 * extras within the app's package. onReceive feeds the internal opened broadcast into the same
 * path.
 */
package com.wa.sdk.firebase.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.firebase.SdkLogTag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送点击，自定义行为
 */
public class WAPushReceiver extends BroadcastReceiver {

    /**
     * 处理Notification点击
     * @param context
     * @param data
     * @param fromActivity
     */
    static void handleReceiveData(Context context, Bundle data, boolean fromActivity) {

        // Outcome code for confirmOpenedNotification: "1" means another app was started, "2" the
        // store app was opened, "3" a URL was handed to openUrl. It stays empty for activity
        // launches, JSON errors, or when nothing was opened.
        String confirmData = "";
        String msgIdTmp = data.getString("msgId", "");
        if (StringUtil.isEmpty(msgIdTmp)) {
            return;
        }

        LogUtil.d(SdkLogTag.logTag, "Firebase click handleReceiveData::" + data.toString());

        // The copy keeps msgId and any custom keys for the outgoing intents, while the removals
        // leave the original data intact for the reads below.
        Bundle customBundle = new Bundle(data);
        customBundle.remove("msgSource");
        customBundle.remove("clickAction");
        customBundle.remove("icon");
        customBundle.remove("actionType");
        customBundle.remove("actionValue");
        customBundle.remove("alertType");


        // A missing actionType defaults to 1, which launches the app; a non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        int actionType = Integer.valueOf(data.getString("actionType", String.valueOf(1)));

        if (1 == actionType || 5 == actionType) {
            //activity action
            Intent startIntent;
            String clickAction = data.getString("clickAction", "");
            // A clickAction becomes an implicit intent limited to this package; otherwise the
            // package's launcher activity is started.
            if (!StringUtil.isEmpty(clickAction)) {
                startIntent = new Intent(clickAction);
                startIntent.setPackage(context.getPackageName());
            } else {
                startIntent = new Intent(Intent.ACTION_MAIN);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
            }
            // NEW_TASK is required to start an activity from a non-activity context, as when the
            // call comes from onReceive.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } else if (2 == actionType || 4 == actionType) {
            //url action
            String actionValue = data.getString("actionValue", "");
            if (!StringUtil.isEmpty(actionValue)) {
                try {
                    JSONObject jsonObject = new JSONObject(actionValue);
                    String clickPackageName = jsonObject.optString("packageName", "");
                    String referrer = jsonObject.optString("deeplink", "");
                    String clickUrl = jsonObject.optString("url", "");
                    // msgId is not removed from customBundle, so the value here equals msgIdTmp.
                    String utmData = "source=WING_Push&appId=" + WASdkProperties.getInstance().getSdkAppId() + "&msgId=" + customBundle.get("msgId") + "&packageName=" + context.getPackageName();
                    if (StringUtil.isEmpty(clickPackageName)) {
                        //只打开url
                        openUrl(context, clickUrl, referrer, utmData);
                        // With an empty clickUrl, openUrl only logs an error, so the code stays
                        // empty.
                        confirmData = StringUtil.isEmpty(clickUrl) ? "" : "3";
                    } else {
                        // A non-null launch intent means the target package is installed and
                        // launchable; the custom extras are passed to it.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(clickPackageName);
                        if (intent != null) {
                            //如果应用安装就打开应用
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtras(customBundle);
                            try {
                                context.startActivity(intent);
                                confirmData = "1";
                            } catch (Exception e) {
                                LogUtil.e(SdkLogTag.logTag, "Open app failed: " + LogUtil.getStackTrace(e));
                            }
                        } else if (!StringUtil.isEmpty(clickUrl)) {
                            //如果应用没有安装且有click url，就打开click url
                            openUrl(context, clickUrl, referrer, utmData);
                            confirmData = "3";
                        } else {
                            //如果应用没有安装且没有click url，就尝试用应用商店打开应用详情
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + clickPackageName + "&referrer=" + referrer + URLEncoder.encode((!StringUtil.isEmpty(referrer) ? "&" : "") + utmData, "UTF-8"));
                            // The store link is opened directly only if the store app has a launch
                            // intent; otherwise the web details page goes through openUrl.
                            if (context.getPackageManager().getLaunchIntentForPackage("com.android.vending") != null) {
                                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                intent2.setData(uri);
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    context.startActivity(intent2);
                                    confirmData = "2";
                                } catch (Exception e) {
                                    LogUtil.e(SdkLogTag.logTag, LogUtil.getStackTrace(e));
                                    // Falls back to opening the store details URL; openUrl adds
                                    // the referrer.
                                    clickUrl = "https://play.google.com/store/apps/details?id=" + clickPackageName;
                                    openUrl(context, clickUrl, referrer, utmData);
                                    confirmData = "3";
                                }
                            } else {
                                clickUrl = "https://play.google.com/store/apps/details?id=" + clickPackageName;
                                openUrl(context, clickUrl, referrer, utmData);
                                confirmData = "3";
                            }
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    LogUtil.e(SdkLogTag.logTag, "WAPushHandleActivity--Parse actionValue error!" +  LogUtil.getStackTrace(e));
                }
            }
        }
        // Action 5 still launches the activity but sends neither a receipt nor a confirmation;
        // fromActivity adds a receipt before the confirmation.
        if (5 != actionType) {
            if (fromActivity) {
                PushApi.getInstance().sendNotificationReceipt(msgIdTmp, 0);
            }
            PushApi.getInstance().confirmOpenedNotification(context, msgIdTmp, confirmData, 0);
        }

        Intent intent = new Intent("com.wa.sdk.push.intent.NOTIFICATION_OPENED");
        intent.setPackage(context.getApplicationContext().getPackageName());
        intent.putExtras(customBundle);
        context.sendBroadcast(intent);
    }

    /**
     * 打开URL
     * @param activity
     * @param url
     * @param referrer
     * @param utmData
     */
    static void openUrl(Context activity, String url, String referrer, String utmData) {

        if (StringUtil.isEmpty(url)) {
            LogUtil.e(SdkLogTag.logTag, "Open notification failed：url is null");
            return;
        }
        // Every exception is logged and swallowed, so callers cannot tell whether the view intent
        // started.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (url.contains("play.google.com/store/apps")) {
                // 应用商店链接追加referrer
                url = url + (url.contains("?") ? "&" : "?") + "referrer=" + referrer + (!StringUtil.isEmpty(utmData) ? URLEncoder.encode((!StringUtil.isEmpty(referrer) ? "&" : "") + utmData, "UTF-8") : "");
            }
            intent.setData(Uri.parse(url));

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        } catch (Exception e) {
            LogUtil.e(SdkLogTag.logTag, "Open notification failed：" + LogUtil.getStackTrace(e));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Only the internal opened action is handled, with fromActivity false so no receipt is
        // sent; intents without extras are ignored.
        if ("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED".equals(intent.getAction())) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                handleReceiveData(context, bundle, false);
            }

        }
    }


}
