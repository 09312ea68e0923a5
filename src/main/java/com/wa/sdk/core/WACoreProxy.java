/*
 * Static entry points that route game-facing calls to core components built by WAComponentFactory.
 * Initialization first prepares lifecycle tracking, networking and WASdkProperties. It then loads
 * parameters through the "WINGA" core, retrying after errors. Only after a successful load does it
 * initialize every CORE component, then the CMP component, then install-campaign reporting.
 * Methods that loop over CORE entries pass the map keys as platform names. Single-target calls
 * return "" or do nothing when no core exists. Setters write straight to WASdkProperties.
 */
package com.wa.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.cmp.WAICmp;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAActivityLifecycleUtil;

import java.util.Iterator;
import java.util.SortedMap;

public final class WACoreProxy {
    /**
     * Number of failed parameter loads in the current initialize run. It is shared by the
     * anonymous callback across its retries.
     */
    private static int mRetryInitTimes = 0;

    public static void clearClientId(Context context) {
        WASdkProperties.getInstance().clearClientId(context);
    }

    private static void cmpInitialize(Activity activity) {
        // The CMP module is looked up only under "WINGA"; when none is configured this step is
        // skipped.
        WAICmp cmp = (WAICmp) WAComponentFactory.createComponent("WINGA", "CMP");
        if (cmp != null) {
            cmp.initialize(activity);
        }

    }

    private static void coreInitialize(Activity activity) {
        // Keys of the CORE module map are used as platform names and visited in sorted key order,
        // so components are initialized in that order.
        SortedMap<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CORE");
        Iterator iterator = components.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            WAICore core = (WAICore) WAComponentFactory.createComponent(key, "CORE");
            if (core != null) {
                core.initialize(activity);
            }
        }

    }

    public static void destroy(Context context) {
        SortedMap<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CORE");
        Iterator iterator = components.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // The factory returns a new instance here, so destroy runs on a different object from
            // the one initialize used.
            WAICore core = (WAICore) WAComponentFactory.createComponent(key, "CORE");
            if (core != null) {
                core.destroy(context);
            }
        }

    }

    public static void exitGame(Activity activity, final String plaf, final WACallback<WAResult> callback) {
        WAICore core = (WAICore) WAComponentFactory.createComponent(plaf, "CORE");
        // With no core for this platform the exit is reported as a success (200, null model), so
        // the game can still quit.
        if (core == null) {
            if (callback != null) {
                callback.onSuccess(200, "exit success", null);
            }
        } else {
            core.exitGame(activity, callback);
        }

    }

    public static String getClientId(Context context) {
        WAICore iCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        // Falls back to "" when no "WINGA" core can be built; the two privacy getters below behave
        // the same way.
        return iCore != null ? iCore.getClientId(context) : "";
    }

    public static String getPrivacyUpdateTime(Context context) {
        WAICore iCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        return iCore != null ? iCore.getPrivacyUpdateTime(context) : "";
    }

    public static String getPrivacyUrl(Context context) {
        WAICore iCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        return iCore != null ? iCore.getPrivacyUrl(context) : "";
    }

    public static String getUserFlag() {
        return WASdkProperties.getInstance().getUserFlag();
    }

    public static void initialize(final Activity activity, final WACallback<Void> callback) {
        // Reset so that every initialize call gets the full retry budget again.
        mRetryInitTimes = 0;
        final Context context = activity.getApplicationContext();
        WAActivityLifecycleUtil.getInstance().init(activity);
        WANetworkManager.getInstance().initialized(context);
        // Must run before the factory call, because createComponent asks WASdkProperties whether
        // the component is supported.
        WASdkProperties.getInstance().initialize(context);
        final WAICore waCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        // Without the main core the caller gets -102 and nothing else is initialized.
        if (waCore == null) {
            if (callback != null) {
                callback.onError(-102, "initialize sdk fail, you need integrate WA Sdk first.", null, (Throwable) null);
            }

        } else {
            // The WAICore default of this method never calls back, so the configured core has to
            // override it for initialize to finish.
            waCore.loadParameterAsync(context, new WACallback<Void>() {
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }

                }

                public void onSuccess(int code, String msg, Void model) {
                    // Components are initialized first, then CMP, then the campaign report, and
                    // success is reported last.
                    WACoreProxy.coreInitialize(activity);
                    WACoreProxy.cmpInitialize(activity);
                    WACoreProxy.reportInstallCampaign(context);
                    if (callback != null) {
                        callback.onSuccess(200, "Success", null);
                    }

                }

                public void onError(int errorCode, String msg, Void model, Throwable throwable) {
                    ++WACoreProxy.mRetryInitTimes;
                    // Worked example: failures 1 through 5 each schedule a retry, and the 6th
                    // failure makes the count 6 > 5 and is passed to the caller. That gives six
                    // load attempts in total.
                    if (WACoreProxy.mRetryInitTimes > 5) {
                        LogUtil.e("WA_INTERFACE_4.3.0", "initialize sdk fail, please check network.");
                        if (callback != null) {
                            // Forwards the last error code and message but drops the model and
                            // throwable.
                            callback.onError(errorCode, msg, null, (Throwable) null);
                        }

                    } else {
                        LogUtil.w("WA_INTERFACE_4.3.0", "initialize sdk fail, retry times:" + WACoreProxy.mRetryInitTimes + ", error:" + errorCode + ", " + msg);
                        // Retry with this same callback so the retry counter keeps applying
                        final WACallback<Void> retryCallback = this;
                        // Posting to the main looper runs the retry on the UI thread one second
                        // later, whatever thread reported the error.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Reuses the same core instance and callback, so the shared
                                // counter keeps climbing across attempts.
                                waCore.loadParameterAsync(context, retryCallback);
                            }
                        }, 1000L);
                    }
                }
            });
        }
    }

    private static void reportInstallCampaign(Context context) {
        WAICore iCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (iCore != null) {
            iCore.reportInstallCampaign(context);
        }

    }

    public static void setClientId(String clientId) {
        WASdkProperties.getInstance().setClientId(clientId);
    }

    public static void setDebugMode(boolean debug) {
        // The flag is stored globally first and then pushed to every configured CORE component.
        WASdkProperties.getInstance().setDebugMode(debug);
        SortedMap<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("CORE");
        Iterator iterator = components.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            WAICore iCore = (WAICore) WAComponentFactory.createComponent(key, "CORE");
            if (iCore != null) {
                iCore.setDebugMode(debug);
            }
        }

    }

    public static void setGameUserId(String gameUserId) {
        WASdkProperties.getInstance().setGameUserId(gameUserId);
    }

    public static void setLevel(int level) {
        WASdkProperties.getInstance().setLevel(level);
    }

    public static void setNickname(String name) {
        WASdkProperties.getInstance().setGameUserNickname(name);
    }

    public static void setSDKType(int sdkType) {
        WASdkProperties.getInstance().setSDKType(sdkType);
    }

    public static void setServerId(String serverId) {
        WASdkProperties.getInstance().setServerId(serverId);
    }

    public static void setUserFlag(String userFlag) {
        WASdkProperties.getInstance().setUserFlag(userFlag);
    }

    public static void setUserId(String id) {
        WASdkProperties.getInstance().setUserId(id);
    }

    public static void showOpenUrl(Context context, final WACallback<WAResult> callback) {
        WAICore iCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (iCore != null) {
            // When no core exists the callback is never invoked; showPrivacyUI below does the
            // same.
            iCore.showOpenUrl(context, callback);
        }

    }

    public static void showPrivacyUI(Context context, final WACallback<WAResult> callback) {
        WAICore iCore = (WAICore) WAComponentFactory.createComponent("WINGA", "CORE");
        if (iCore != null) {
            iCore.showPrivacyUI(context, callback);
        }

    }
}
