/*
 * Stand-in for the AIHelp help desk SDK (net.aihelp.init.AIHelpSupport). Nothing leaves the device:
 * init keeps the app id, updateUserInfo keeps the player, and show(entranceId)
 * "opens" the help desk by recording the entrance together with the player it was opened for
 * (getShown()) and logging it.
 */
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.config.UserConfig;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

import java.util.ArrayList;
import java.util.List;

public class AIHelpSupport {
    private static final String TAG = "AIHelpSupport";

    private static String appId;
    private static UserConfig userConfig;
    private static final List<String> shown = new ArrayList<>();

    public static void init(Context context, String appKey, String domain, String appId) {
        AIHelpSupport.appId = appId;
        Log.i(TAG, "init appId=" + appId + " domain=" + domain);
    }

    /** The SDK is ready as soon as init has run, so a callback set after it is called at once. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        if (callback != null && appId != null) {
            callback.onAIHelpInitialized();
        }
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    /**
     * This stub does nothing; AIHelp's SDK switches its interface to the language given.
     */
    public static void updateSDKLanguage(String sdkLanguage) {
    }

    /** Opens the help desk at the given entrance for the current player. */
    public static void show(String entranceId) {
        if (appId == null) {
            Log.w(TAG, "show(" + entranceId + ") before init: ignored");
            return;
        }
        String record = "entrance=" + entranceId + " " + userConfig;
        shown.add(record);
        Log.i(TAG, "help desk opened: " + record);
    }

    /** What each show() opened, oldest first. */
    public static List<String> getShown() {
        return new ArrayList<>(shown);
    }
}
