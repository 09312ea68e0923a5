/*
 * Keeps process-wide SDK state in one lazily created instance. This covers the app identity read
 * from manifest meta-data, device and session identifiers, the signed-in user and game profile,
 * and a registry of supported components loaded from XML files under assets. initialize must run
 * first: it loads the components, checks the meta-data, opens the "wa_sdk_config" and
 * "wa_sdk_login_config" preference stores and fills the device fields. Component lookups by
 * platform first map "GUEST", "APPSELF" and "WINGA" to "WINGA" and the two integration channels to
 * "WEB_LOGIN", then read a map keyed by platform and then by module. Several settings live only in
 * preferences, so their getters and setters depend on the helper that initialize creates.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.user.WAIUser;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Final with a private constructor, so getInstance is the only way to get an object and every
 * caller shares one state.
 */
public final class WASdkProperties {
    /**
     * Placeholder values: VALUE_UNKNOWN marks unset device, session and server fields, and
     * VALUE_INVALID marks no user or game user; isLogin, isOnServer and setGameUserId test against
     * them.
     */
    public static final String VALUE_ORGANIC = "_organic";
    public static final String VALUE_UNKNOWN = "_unknown";
    public static final String VALUE_OTHERS = "others";
    public static final String VALUE_INVALID = "-1";
    public static final String SDK_ID = "com.wa.sdk";
    public static final String DEFAULT_PLATFORM = "android";

    /**
     * Config files are listed from the assets folder SDK_CONFIG_FILE_PATH; names matching the
     * pattern are per-implementation configs, and SDK_CONFIG_FILE is the main config.
     */
    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    private static final String SDK_CONFIG_FILE_PATH = "wingsdk";
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";
    /**
     * Required manifest meta-data keys; checkMetaData rejects initialization if any is absent.
     */
    private static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";

    /**
     * Created once under the class lock in getInstance.
     */
    private static WASdkProperties mInstance;

    /**
     * Outer key is the platform and inner key is the module. Sorted keys make
     * getComponentsByModule walk platforms in alphabetical order. It is filled only through putAll
     * in initComponents, so a later file that lists the same platform replaces that platform's
     * whole inner map.
     */
    private final SortedMap<String, SortedMap<String, WAComponent>> mSupportedComponents
            = new TreeMap<String, SortedMap<String, WAComponent>>();

    private boolean mDebugMode = false;
    private Context mApplicationContext;
    private WASharedPrefHelper mSdkConfigSPHelper;

    /**
     * Rewritten to true by every successful initialize, so a false stored by setTrackingEnable
     * holds only until initialize runs in a new process.
     */
    private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";


    private String mSdkAppId;
    private String mSdkAppKey;
    private String mSdkBaseUrl;
    /**
     * Set by initComponents to the main config's version, or to "4.3.0" joined with each
     * implementation config's version.
     */
    private String mSdkFingerId = VALUE_UNKNOWN;
    private String mOS = DEFAULT_PLATFORM;
    private String mAppPackageName = "";//包名
    private String mAndroidId = VALUE_UNKNOWN;
    private String mClientId = VALUE_UNKNOWN;
    private String mDeviceId = VALUE_UNKNOWN;
    private String mMac = VALUE_UNKNOWN;
    /**
     * logout puts the user and game ids back to VALUE_INVALID and the server id back to
     * VALUE_UNKNOWN.
     */
    private String mUserId = VALUE_INVALID;
    private String mPlatformUserName = "";
    private String mGameUserId = VALUE_INVALID;
    private String mGameUserNickname = "";
    private String mServerId = VALUE_UNKNOWN;
    private Integer mLevel = 0;
    /**
     * Both stay VALUE_UNKNOWN until the matching update method computes a hash.
     */
    private String mSessionId = VALUE_UNKNOWN;
    private String mAppSessionId = VALUE_UNKNOWN;
    private String mChannel = "";
    /**
     * setLoginFlowType accepts only 1 or 2. In initialize, 1 means no override, and the stored
     * value is loaded instead.
     */
    private int mLoginFlowType = 1;
    /**
     * App version code from PackageManager; stays 0 if the lookup fails.
     */
    private int mPublishAppVer;

    /**
     * Becomes true only as the last step of initialize, so any exception thrown there leaves it
     * false and a later call retries.
     */
    private boolean mInitialized = false;
    /**
     * Guards initComponents so the asset files are read at most once, even when loading failed.
     */
    private boolean mInitComponent = false;
    private String mCollectionInfo = "";
    /**
     * Set when setClientId runs before the config preferences exist, so initialize persists the id
     * later.
     */
    private boolean mClientSetWithUnSave = false;

    private final Bundle mProperties = new Bundle();

    /**
     * Null until initialize runs; isLogin and setLoginFlowType check for null before using it.
     */
    private WASharedPrefHelper mLoginSPHelper;
    private boolean mIsRunningOnPlayGamesPC;

    private String userFlag ="";

    private WASdkProperties() {
    }

    /**
     * Checks presence only, in the order app id, app key, base URL, and throws on the first
     * missing key. A key whose value is empty still passes.
     */
    private void checkMetaData(Bundle metaData) {
        if (!metaData.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_ID + "\"");
        }
        if (!metaData.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY + "\"");
        }
        if (!metaData.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_HTTP_BASE_URL + "\"");
        }
    }

    /**
     * Builds the device JSON snapshot once, during initialize. getCollectionInfo later refreshes
     * sessionId, level and network, while the other fields keep their first values. putOpt skips
     * null values, so a null operator name leaves "op" out. On JSONException the fields added so
     * far are still returned.
     */
    private String createCollectionInfo(Context context) {
        JSONObject res = new JSONObject();
        try {
            res.putOpt("idfa", "");
            res.putOpt("ipaAmount", 1);
            res.putOpt("level", getInstance().getLevel());
            res.putOpt("sessionId", getInstance().getSessionId());
            res.putOpt("deviceId", getInstance().getDeviceId());
            res.putOpt("device", android.os.Build.DEVICE);
            res.putOpt("tz", WAUtil.getTimeZone());
            res.putOpt("deviceType", WAUtil.getDeviceType());
            // A missing telephony service gives VALUE_UNKNOWN instead of a null dereference.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String op = (tm == null) ? VALUE_UNKNOWN : tm.getNetworkOperatorName();
            res.putOpt("op", op);
            NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
            res.putOpt("network", (networkInfo != null) ? networkInfo.getTypeName() : VALUE_UNKNOWN);
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Stored as width*height in pixels, for example "1080*2340" for a 1080 by 2340
            // display.
            res.putOpt("resolution", displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
            res.putOpt("model", android.os.Build.MODEL);
            res.putOpt("product", android.os.Build.PRODUCT);
            res.putOpt("deviceBrand", android.os.Build.BRAND);
        } catch (JSONException e) {
            LogUtil.e("WASdkProperties", LogUtil.getStackTrace(e));
        }

        return res.toString();
    }

    /**
     * The class lock ensures concurrent first calls create only one instance.
     */
    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }

            return mInstance;
        }
    }

    /**
     * Gives the id to the track component of every platform that registers a "TRA" module. The
     * factory builds each one from its platform and module, and entries the factory returns as
     * null are skipped.
     */
    private void setUserIdForTrackModule(String userId) {
        SortedMap<String, WAComponent> waTrackComponents = getComponentsByModule("TRA");
        for (WAComponent component : waTrackComponents.values()) {
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(),component.getModule());
            if (track != null) {
                track.setUserId(userId);
            }
        }
    }

    /**
     * Replaces any earlier value for the key; getProperty returns "" when the key is absent.
     */
    public void addProperty(String key, String val) {
        if (mProperties.containsKey(key)) {
            mProperties.remove(key);
        }

        mProperties.putString(key, val);
    }

    /**
     * One-time reset guarded by a marker key. It opens its own helper on the same "wa_sdk_config"
     * file, so it also works before initialize. The first call blanks the stored id, sets the
     * field to VALUE_UNKNOWN so the next getClientId fetches again, and writes the marker "1", so
     * later calls change nothing.
     */
    public void clearClientId(Context context) {
        WASharedPrefHelper tempHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        String tempFlag;
        tempFlag = tempHelper.getString("wa_sdk_ddts_marwee_clientId", null);
        if (null == tempFlag) {
            tempHelper.saveString("wa_sdk_client_id", "");
            mClientId = VALUE_UNKNOWN;
            tempHelper.saveString("wa_sdk_ddts_marwee_clientId", "1");
        }
    }

    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    public synchronized String getAppSessionId() {
        return mAppSessionId;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * Maps three channel codes to display names and returns any other value unchanged. For
     * example, "R2_INTEGRATION" gives "R2Games" and "GUEST" gives "GUEST"; null or empty gives "".
     */
    public String getChannelDisplayName(String channel) {

         if (TextUtils.isEmpty(channel)) {
            return "";
        }


        String result = channel;
        switch (result) {
            case "WINGA":
                result = "Mobile/Email";
                break;
            case "R2_INTEGRATION":
                result = "R2Games";
                break;
            case "GHG_INTEGRATION":
                result = "Game Hollywood Games";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The identity check matches only while the field holds the VALUE_UNKNOWN constant itself, set
     * at construction or by clearClientId. In that case the id is fetched from WACoreProxy with
     * the application context and cached.
     */
    public synchronized String getClientId() {
        if (mClientId == VALUE_UNKNOWN) {
            mClientId = WACoreProxy.getClientId(getApplicationContext());
        }

        return mClientId;
    }

    /**
     * Parses the stored JSON again, replaces sessionId, level and network with current values,
     * then stores and returns the result. Before initialize the stored string is "", so parsing
     * throws, the error is logged and "" is returned.
     */
    public synchronized String getCollectionInfo() {
        try {
            JSONObject jsonObject = new JSONObject(mCollectionInfo);
            // Removing first matters because putOpt ignores null; without the removal, a null new
            // value would leave the stale one in place.
            if (jsonObject.has("sessionId")) {
                jsonObject.remove("sessionId");
            }
            jsonObject.putOpt("sessionId", getInstance().getSessionId());
            if (jsonObject.has("level")) {
                jsonObject.remove("level");
            }
            jsonObject.putOpt("level", getInstance().getLevel());
            if (jsonObject.has("network")) {
                jsonObject.remove("network");
            }
            NetworkInfo networkInfo = WANetworkManager.getInstance().getCurrentNetwork();
            jsonObject.putOpt("network", (networkInfo != null) ? networkInfo.getTypeName() : VALUE_UNKNOWN);
            mCollectionInfo = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_4.3.0", LogUtil.getStackTrace(e));
        }
        return mCollectionInfo;
    }

    /**
     * An empty platform gives a new empty map; an unknown platform gives null. The returned map is
     * the registry's own inner map.
     */
    public synchronized SortedMap<String, WAComponent> getCompoentsByPlatform(String platform) {
        if (StringUtil.isEmpty(platform)) {
            return new TreeMap<String, WAComponent>();
        }

        if (isWebLoginPlatform(platform)) {
            platform = "WEB_LOGIN";
        } else if (isWaLoginPlatform(platform)) {
            platform = "WINGA";
        }

        synchronized (mSupportedComponents) {
            return mSupportedComponents.get(platform);
        }
    }

    /**
     * Returns null for empty arguments, an unknown platform or a missing module. For example,
     * ("GUEST", "USR") looks up module "USR" under platform "WINGA".
     */
    public synchronized WAComponent getComponent(String platform, String module) {
        if (StringUtil.isEmpty(platform)||StringUtil.isEmpty(module)) {
            return null;
        }

        if (isWebLoginPlatform(platform)) {
            platform = "WEB_LOGIN";
        } else if (isWaLoginPlatform(platform)) {
            platform = "WINGA";
        }

        synchronized (mSupportedComponents) {
            SortedMap<String, WAComponent> waComponentMap = null;
            waComponentMap = mSupportedComponents.containsKey(platform) ? mSupportedComponents.get(platform) : null;
            if (waComponentMap != null) {
                return waComponentMap.get(module);
            } else {
                return null;
            }
        }
    }

    /**
     * Builds a new map from each platform to its component for the given module. Platforms without
     * that module are left out, and an empty module gives an empty map.
     */
    public synchronized SortedMap<String, WAComponent> getComponentsByModule(String module) {
        if (StringUtil.isEmpty(module)) {
            return new TreeMap<String, WAComponent>();
        }

        synchronized (mSupportedComponents) {
            TreeMap<String, WAComponent> result = new TreeMap<String, WAComponent>();
            Set<String> keys = mSupportedComponents.keySet();
            for (String platform : keys) {
                SortedMap<String, WAComponent> temp = mSupportedComponents.get(platform);
                if (temp.containsKey(module)) {
                    result.put(platform, temp.get(module));
                }
            }

            return result;
        }
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    public synchronized String getGameUserNickname() {
        return mGameUserNickname;
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    public synchronized String getMac() {
        return mMac;
    }

    public synchronized String getOS() {
        return mOS;
    }

    /**
     * Reads from preferences with default 0, which needs the helper created in initialize; this
     * holds for the patch and SDK-type accessors below too.
     */
    public synchronized int getPatchId() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    public synchronized String getPlatformUserName() {
        return mPlatformUserName;
    }

    public String getProperty(String key) {
        return mProperties.getString(key, "");
    }

    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    public int getSDKType() {
        return mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
    }

    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    public synchronized String getSdkAppKey() {
        return mSdkAppKey;
    }

    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    public synchronized String getServerId() {
        return mServerId;
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    public String getUserFlag(){
        return userFlag;
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    /**
     * Lists assets in SDK_CONFIG_FILE_PATH and merges each matching implementation config into the
     * registry. For example, an implementation file with version 1.2 and no main config yields
     * finger id "4.3.0_1.2". When the main config is found, its version becomes the finger id and
     * scanning stops. The listing order therefore decides which implementation files are read.
     */
    public void initComponents(Context context) {
        String msg;
        if (mInitComponent) {
            msg = "Components already init & skip";
        } else {
            try {
                String[] fileList = context.getAssets().list(SDK_CONFIG_FILE_PATH);

                WASdkConfig sdkConfig = null;
                StringBuilder versionBuilder = new StringBuilder("4.3.0");
                for (String file : fileList) {
                    if (file.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                        WASdkConfig implConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + file));
                        if (implConfig != null) {
                            versionBuilder.append("_").append(implConfig.getVersion());
                            mSupportedComponents.putAll(implConfig.getSupportedComponents());
                        }
                    } else if (SDK_CONFIG_FILE.equals(file)) {
                        sdkConfig = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE_PATH + "/" + SDK_CONFIG_FILE));
                        mSupportedComponents.putAll(sdkConfig.getSupportedComponents());
                        // Files listed after the main config are never parsed.
                        break;
                    }
                }

                mSdkFingerId = sdkConfig == null ? versionBuilder.toString() : sdkConfig.getVersion();
            } catch (IOException e) {
                LogUtil.e("WA_INTERFACE_4.3.0", "sdk config file not found." + e);
            } catch (XmlPullParserException e) {
                LogUtil.e("WA_INTERFACE_4.3.0", "sdk config file parse error." + e);
            }

            // Set even after an IO or parse error, so a failed load is not retried by later calls.
            mInitComponent = true;
            msg = "Components init success";
        }

        LogUtil.d("WA_INTERFACE_4.3.0", msg);
    }

    /**
     * Returns at once if already done. It stores the application context, loads components, then
     * checks meta-data before creating preferences, so a meta-data failure throws with the config
     * helper still null.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            return;
        }

        mApplicationContext = context.getApplicationContext();

        initComponents(context);

        Bundle metaData = WAUtil.getMataDatasFromManifest(context);
        if (metaData == null || metaData.isEmpty()) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error");
        }

        checkMetaData(metaData);

        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        // Tracking is switched back on at every initialization.
        mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, true);

        // String.valueOf turns non-string meta-data, such as a numeric app id, into its text form.
        mSdkAppId = String.valueOf(metaData.get(META_KEY_SDK_APP_ID));
        mSdkAppKey = String.valueOf(metaData.get(META_KEY_SDK_APP_KEY));
        mSdkBaseUrl = String.valueOf(metaData.get(META_KEY_SDK_HTTP_BASE_URL));

        mOS = DEFAULT_PLATFORM;

        mAndroidId = WAUtil.getAndroidId(context);
        // A client id set before initialization is persisted now
        if (mClientSetWithUnSave) {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
            mClientSetWithUnSave = false;
        } else {
            // With no pending id, the client id is loaded through WACoreProxy.
            mClientId = WACoreProxy.getClientId(context);
        }

        LogUtil.w("WA_INTERFACE_4.3.0", "appId=" + mSdkAppId + ", clientId=" + mClientId);

        String deviceId = WAUtil.getDeviceId(context);
        // A null or empty device id is stored as VALUE_UNKNOWN.
        mDeviceId = (deviceId == null || deviceId.length() == 0) ? VALUE_UNKNOWN : deviceId;
        mMac = WAUtil.getMac(context);
        mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
        // Runs after the device id is set, because the snapshot reads getDeviceId.
        mCollectionInfo = createCollectionInfo(context);

        mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");

        // A flow still at 1 is loaded from storage. Otherwise, a flow set through setLoginFlowType
        // before initialize, when no helper existed to save it, is persisted now.
        if (1 == mLoginFlowType) {
            mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow", 1);
        } else {
            mLoginSPHelper.saveInt("wa_sdk_login_flow", mLoginFlowType);
        }
        mAppPackageName = context.getPackageName();
        try {
            mPublishAppVer = context.getPackageManager().getPackageInfo(mAppPackageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.w("GhwSdkProperties", "---Error happen when getting the app version code---" + e.getMessage());
        }

        PackageManager pm = context.getPackageManager();
        // Records whether the PackageManager reports this Play Games PC system feature.
        mIsRunningOnPlayGamesPC = pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
        if (mIsRunningOnPlayGamesPC) {
            LogUtil.w("WA_INTERFACE_4.3.0", "Detect Running on PC.");
        }

        mInitialized = true;
    }

    /**
     * Uses the same platform aliasing as getComponent and returns false wherever getComponent
     * would return null.
     */
    public synchronized boolean isComponentSupported(String platform, String module) {
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(module)) {
            return false;
        }

        if (isWebLoginPlatform(platform)) {
            platform = "WEB_LOGIN";
        } else if (isWaLoginPlatform(platform)) {
            platform = "WINGA";
        }

        synchronized (mSupportedComponents) {
            SortedMap<String, WAComponent> tempMap = null;
            tempMap = mSupportedComponents.containsKey(platform) ? mSupportedComponents.get(platform) : null;
            if (tempMap != null) {
                return tempMap.containsKey(module);
            } else {
                return false;
            }
        }
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    /**
     * Before initialize, extend features count as enabled and hot patching as disabled; after it,
     * both read stored flags that default to true.
     */
    public boolean isExtendEnabled() {
        if (!mInitialized) {
            return true;
        }

        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true);
    }

    public boolean isHotPatchEnabled() {
        if (!mInitialized) {
            return false;
        }

        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Needs a user id that is neither empty nor "-1" and a non-empty stored token. Before
     * initialize the helper is null, so the token is null and the result is false.
     */
    public synchronized boolean isLogin() {
        String waToken = mLoginSPHelper == null ? null : mLoginSPHelper.getString("wa_sdk_login_wa_token", "");
        return (!StringUtil.isEmpty(mUserId) && !VALUE_INVALID.equals(mUserId) && !StringUtil.isEmpty(waToken));
    }

    /**
     * True for the five names that getComponent remaps to "WINGA" or "WEB_LOGIN".
     */
    public boolean isMultiPlatformModule(String platform) {
        return isWebLoginPlatform(platform) || isWaLoginPlatform(platform);
    }

    /**
     * True once a server id other than empty or VALUE_UNKNOWN has been set; logout makes it false.
     */
    public synchronized boolean isOnServer() {
        return (!StringUtil.isEmpty(mServerId) && !VALUE_UNKNOWN.equals(mServerId));
    }

    public boolean isRunningOnPlayGamesPC() {
        return mIsRunningOnPlayGamesPC;
    }

    /**
     * Reports enabled before initialize; after it, reads the stored flag.
     */
    public boolean isTrackingEnabled() {
        if (!mInitialized) {
            return true;
        }

        return mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING,true);
    }

    public boolean isWaLoginPlatform(String platform) {
        return "GUEST".equals(platform)
                || "WINGA".equals(platform)
                || "APPSELF".equals(platform);
    }

    public boolean isWebLoginPlatform(String platform) {
        return "R2_INTEGRATION".equals(platform)
                || "GHG_INTEGRATION".equals(platform);
    }

    /**
     * Clears only in-memory user and game fields; client id, session ids and the stored token are
     * kept. isLogin becomes false because the user id returns to "-1".
     */
    public synchronized void logout() {
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mPlatformUserName = "";
        mGameUserNickname = "";
    }

    /**
     * Before initialize there is no helper, so saving is deferred to initialize through
     * mClientSetWithUnSave.
     */
    public synchronized void setClientId(String clientId) {
        this.mClientId = clientId;

        if (mSdkConfigSPHelper == null) {
            mClientSetWithUnSave = true;
        } else {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", clientId);
        }
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
        LogUtil.setDebugMode(debugMode);
    }

    /**
     * The first-enter notice fires only on a change from "-1" to a non-empty id. For example,
     * logout then "42" fires it, but "" then "42" does not, because the stored value is "" rather
     * than "-1".
     */
    public synchronized void setGameUserId(String gameUserId) {
        boolean isFirstEnterGame = false;
        if (VALUE_INVALID.equals(mGameUserId) && !TextUtils.isEmpty(gameUserId)) {
            isFirstEnterGame = true;
        }
        this.mGameUserId = gameUserId;
        LogUtil.i("WA_INTERFACE_4.3.0", "setGameUserId:" + gameUserId + " , isFirstEnterGame:" + isFirstEnterGame);
        if (isFirstEnterGame) {
            WAIUser userMgr = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
            if (null != userMgr) {
                userMgr.getUserObserver().notifyFirstEnterGame();
            }
        }
    }

    public synchronized void setGameUserNickname(String gameUserNickname) {
        this.mGameUserNickname = gameUserNickname;
        LogUtil.i("WA_INTERFACE_4.3.0", "SetNickName:" + gameUserNickname);
    }

    public synchronized void setLevel(int level) {
        this.mLevel = level;

        LogUtil.i("WA_INTERFACE_4.3.0", "setLevel:" + level);
    }

    /**
     * Values other than 1 or 2 are ignored. Before initialize only the field changes, and
     * initialize saves it unless it is 1.
     */
    public void setLoginFlowType(int flowType) {
        if (1 == flowType || 2 == flowType) {
            mLoginFlowType = flowType;
            if (mLoginSPHelper != null) {
                mLoginSPHelper.saveInt("wa_sdk_login_flow", flowType);
            }
        }
    }

    public synchronized void setPatchVersion(int patchVersion) {
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVersion);
    }

    public synchronized void setPlatformUserName(String userName) {
        this.mPlatformUserName = userName;
    }

    public void setSDKType(int sdkType) {
        mSdkConfigSPHelper.saveInt("wa_sdk_type", sdkType);
    }

    public synchronized void setServerId(String serverId) {
        this.mServerId = serverId;
        LogUtil.i("WA_INTERFACE_4.3.0", "setServerId:" + serverId);
    }

    /**
     * Ignored before initialize, since the helper does not exist yet.
     */
    public void setTrackingEnable(boolean trackingEnable) {
        if (!mInitialized) {
            return;
        }
        mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, trackingEnable);
    }

    public void setUserFlag(String userFlag){
        this.userFlag = userFlag;
    }

    /**
     * Also pushes the id to every track component through setUserIdForTrackModule.
     */
    public synchronized void setUserId(String userId) {
        this.mUserId = userId;

        setUserIdForTrackModule(userId);
    }

    /**
     * MD5 hex of the current millisecond count joined with the app id and device id, so each call
     * normally gives a new value. If MD5 is unavailable, the old id is kept.
     */
    public synchronized void updateAppSessionId() {

        try {
            mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same formula as updateAppSessionId, but stored as the session id that getCollectionInfo
     * reports.
     */
    public synchronized void updateSessionId() {
        try {
            mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis() + mSdkAppId + mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

}
