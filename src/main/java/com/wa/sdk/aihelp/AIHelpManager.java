/*
 * Reads the AIHelp app key, domain and app id from manifest metadata, starts the AIHelp SDK, and
 * opens its support or game-review screens. Both show methods first push the current user's
 * profile to AIHelp through updateUserInfo, then choose an entrance id from the online client
 * parameters, with a fixed fallback when none is set. openAiHelpV2 is the path that makes sure
 * init has run on the application context before showing support. Online parameters also act as
 * the feature switches: support opens for any nonzero flag, and game review counts as enabled only
 * for 1 or 3.
 */
package com.wa.sdk.aihelp;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.csc.WAICsc;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.HashMap;
import java.util.Set;

import net.aihelp.config.UserConfig;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that initializes AIHelp from manifest keys and opens its support screens with the
 * current user's info. It is also the CSC component: the instances WAComponentFactory creates
 * answer through the singleton.
 */
public class AIHelpManager extends WAICsc {
    /**
     * Created lazily by getInstance.
     */
    private static AIHelpManager instance;
    /**
     * Becomes true only after all three manifest values pass validation, so a failed validation
     * lets a later init call try again.
     */
    private boolean initialized = false;

    /**
     * Creation happens under the class lock, so concurrent first calls still get a single
     * instance.
     */
    public static AIHelpManager getInstance() {
        synchronized (AIHelpManager.class) {
            if (instance == null) {
                instance = new AIHelpManager();
            }
        }
        return instance;
    }

    /**
     * Builds the custom-data JSON with WAUserId and WAClientId first, then copies the caller's
     * entries, so a caller key with the same name replaces them. A JSONException stops the
     * copying, but the profile is still sent with whatever was already added.
     */
    private void updateUserInfo(HashMap customData) {
        JSONObject customDataJson = new JSONObject();
        try {
            String userId = WASdkProperties.getInstance().getUserId();
            String clientId = WASdkProperties.getInstance().getClientId();
            customDataJson.put("WAUserId", userId);
            customDataJson.put("WAClientId", clientId);

            if (customData != null) {
                Set<String> keySet = customData.keySet();
                for (String key : keySet) {
                    customDataJson.put(key, customData.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String gameUserId = WASdkProperties.getInstance().getGameUserId();
        // A game user id of "-1" counts as unset, just like an empty one. For example, "-1" sends
        // the client id to AIHelp as the user id.
        if (StringUtil.isEmpty(gameUserId) || gameUserId.equals("-1")) {
            gameUserId = WASdkProperties.getInstance().getClientId();
        }
        String nickname = WASdkProperties.getInstance().getGameUserNickname();
        String serverId = WASdkProperties.getInstance().getServerId();
        if (StringUtil.isEmpty(nickname)) {
            // Placeholders make sure AIHelp never receives an empty name or server id.
            nickname = "_unknown";
        }
        if (StringUtil.isEmpty(serverId)) {
            serverId = "_unknown";
        }
        UserConfig userConfig = new UserConfig.Builder()
                .setUserId(gameUserId)
                .setUserName(nickname)
                .setServerId(serverId)
                .setCustomData(customDataJson.toString()).build();
        AIHelpSupport.updateUserInfo(userConfig);
    }

    private static void onAIHelpInitialized() {
        LogUtil.i(WACscConstants.TAG, "AIHelp elva Initialization Done!");
    }

    /**
     * Does nothing after a successful run. A missing or blank key logs an error and returns,
     * leaving initialized false.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        BaseBundle mateData = WAUtil.getMataDatasFromManifest(context);

        // Checks that the keys are present; the check below rejects keys that are present but
        // empty.
        if (mateData == null || mateData.isEmpty()
                || !mateData.containsKey("com.wa.sdk.AIHelp_appKey")
                || !mateData.containsKey("com.wa.sdk.AIHelp_domain")
                || !mateData.containsKey("com.wa.sdk.AIHelp_appId")) {
            LogUtil.e(WACscConstants.TAG, "WACscApi--initialize failed, AIHelp App Key and Domain and AppID config error!");
            initialized = false;
            return;
        }

        String appKey = mateData.getString("com.wa.sdk.AIHelp_appKey");
        String domain = mateData.getString("com.wa.sdk.AIHelp_domain");
        String appId = mateData.getString("com.wa.sdk.AIHelp_appId");

        if (StringUtil.isEmpty(appKey) || StringUtil.isEmpty(domain) || StringUtil.isEmpty(appId)) {
            LogUtil.e(WACscConstants.TAG, "WACscApi--initialize failed, AIHelp App Key and Domain and AppID config error!");
            initialized = false;
            return;
        }

        try {
            AIHelpSupport.init(context, appKey, domain, appId);
            // The callback only logs that initialization finished.
            AIHelpSupport.setOnAIHelpInitializedCallback(() -> {
                onAIHelpInitialized();
            });
        } catch (Exception e) {
            LogUtil.i(WACscConstants.TAG, "AIHelp Initialization Error:" + e.getMessage());
            e.printStackTrace();
        }

        // Reached whether or not AIHelpSupport.init threw, so any later call returns at the first
        // check.
        initialized = true;
    }

    @Override
    public boolean isOpenAiHelp() {
        return isKefuV2Enabled();
    }

    @Override
    public void openAiHelpV2() {
        // Goes through getInstance instead of this, so any AIHelpManager instance shows support
        // using the singleton's state.
        getInstance().init(WASdkProperties.getInstance().getApplicationContext());
        getInstance().showKefu();
    }

    public void setLanguage(String language) {
        AIHelpSupport.updateSDKLanguage(language);
    }

    public boolean isKefuV2Enabled() {
        int isOpenKefuV2 = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenKefuV2();
        // Any nonzero value turns support on; for example, 2 enables it.
        return isOpenKefuV2 != 0;
    }

    public boolean isGameReviewEnabled() {
        int isOpenGameReview = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenGameReview();
        // Only 1 and 3 enable game review; for example, 2 gives false.
        return isOpenGameReview == 1 || isOpenGameReview == 3;
    }

    public void showKefu() {
        if (!isKefuV2Enabled()) {
            LogUtil.d(WACscConstants.TAG, "WING background does not turn on AiHelp switch!");
            return;
        }

        // The profile is refreshed on each open, so AIHelp sees the latest user id, nickname and
        // server.
        updateUserInfo(null);
        String kefuEntranceId = WASdkOnlineParameter.getInstance().getClientParameter().getKefuEntranceId();
        String entranceId = kefuEntranceId;
        // TextUtils.isEmpty is also true for null, so a missing entrance id falls back to E001.
        if (TextUtils.isEmpty(kefuEntranceId)) {
            entranceId = "E001";
        }
        AIHelpSupport.show(entranceId);
        // Logs both the configured id and the one actually used, so a fallback shows up in the
        // log.
        LogUtil.d(WACscConstants.TAG, "AiHelp open entrance id:" + kefuEntranceId + ", final:" + entranceId);
    }

    public void showGameReview() {
        // Unlike showKefu, this method checks no online switch before opening.
        updateUserInfo(null);
        String kefuEntranceId = WASdkOnlineParameter.getInstance().getClientParameter().getKefuGameReviewEntranceId();
        String entranceId = kefuEntranceId;
        if (TextUtils.isEmpty(kefuEntranceId)) {
            entranceId = "E002";
        }
        AIHelpSupport.show(entranceId);
        LogUtil.d(WACscConstants.TAG, "AiHelp Game Review open entrance id:" + kefuEntranceId + ", final:" + entranceId);
    }
}
