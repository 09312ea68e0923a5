/*
 * Keeps the cached login state in the shared-preferences file "wa_sdk_login_config", one key per
 * item. saveLoginData writes a whole login result at once, and getLoginData rebuilds it, returning
 * null unless both a login platform and a WA token are stored. The bound-account list is stored
 * under a key that includes the current WA user id, so it has to be saved, read and removed while
 * that id is still stored. reset clears the session fields together. The last email, mobile,
 * dialing code, platform login URLs and the login-day counter are kept.
 */
package com.wa.sdk.wa.user;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.JsonUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.common.utils.TimeUtils;
import com.wa.sdk.wa.DialingCodeBean;

import java.util.List;

public class WALoginSession {

    /**
     * Wrapper over the preferences file; each getter passes its own default, which is returned for
     * a key that was never written or has been removed.
     */
    private WASharedPrefHelper mSharedPrefHelper;

    public WALoginSession(Context context) {
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_login_config");
    }

    //是否绑定手机
    public boolean getIsBindMobile() {
        return mSharedPrefHelper.getBoolean("wa_sdk_is_bind_mobile", false);
    }

    //用户实名认证状态
    public int getUserRealNameStatus() {
        // -1 means no status has been stored; getAge and getGameAddiction use the same default.
        return mSharedPrefHelper.getInt("wa_sdk_real_name_status", -1);
    }

    //用户登录平台
    public String getLoginPlatform() {
        return mSharedPrefHelper.getString("wa_sdk_login_platform", "");
    }

    //用户id
    public String getUserId() {
        return mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_id", "");
    }

    //用户token
    public String getToken() {
        return mSharedPrefHelper.getString("wa_sdk_login_wa_token", "");
    }

    //平台登录id
    public String getPlatformUserId() {
        return mSharedPrefHelper.getString("wa_sdk_login_platform_user_id", "");
    }

    //平台登录token
    public String getPlatformToken() {
        return mSharedPrefHelper.getString("wa_sdk_login_platform_token", "");
    }

    public int getAge() {
        return mSharedPrefHelper.getInt("sp_key_real_name_age",-1);
    }
    public int getGameAddiction() {
        return mSharedPrefHelper.getInt("sp_key_game_addiction",-1);
    }

    public String getWAUserName() {
        return mSharedPrefHelper.getString("wa_sdk_login_wa_sdk_user_name", "");
    }

    /**
     * Stays 0 until countLoginDays has run at least once.
     */
    public int getLoginDays() {
        return mSharedPrefHelper.getInt("wa_sdk_login_days", 0);
    }

    //保存是否绑定手机
    public void saveIsBindMobile(boolean isBind) {
        mSharedPrefHelper.saveBoolean("wa_sdk_is_bind_mobile", isBind);
    }

    //保存实名认证状态
    public void saveRealNameStatus(int status) {
        mSharedPrefHelper.saveInt("wa_sdk_real_name_status", status);
    }

    //已绑定账号列表（按用户id保存）
    public List<WAAccount> getBoundAccount() {
        // The key is built from getUserId(), so after a user switch the previous user's list is
        // not found; an empty stored string gives null rather than an empty list.
        String json = mSharedPrefHelper.getString("wa_sdk_account_bind_list-" + getUserId(), "");
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        return (List<WAAccount>) JsonUtil.createGson().fromJson(json, new TypeToken<List<WAAccount>>(){}.getType());
    }

    public void saveBoundAccount(List<WAAccount> accountList) {
        // Null and empty lists both take this branch, so an empty JSON array is never written.
        if (accountList == null || accountList.isEmpty()){
            mSharedPrefHelper.saveString("wa_sdk_account_bind_list-" + getUserId(), null);
        }else {
            // Serialized with the same TypeToken that getBoundAccount uses to read it back, so the
            // elements come back as WAAccount.
            String json =  JsonUtil.createGson().toJson(accountList, new TypeToken<List<WAAccount>>(){}.getType());
            mSharedPrefHelper.saveString("wa_sdk_account_bind_list-" + getUserId(), json);
        }
    }

    public void saveAge(int age) {
        mSharedPrefHelper.saveInt("sp_key_real_name_age", age);
    }
    public void saveGameAddiction(int gameAddiction) {
        mSharedPrefHelper.saveInt("sp_key_game_addiction", gameAddiction);
    }

    private void saveLoginDays(int days) {
        mSharedPrefHelper.saveInt("wa_sdk_login_days", days);
    }

    /**
     * 保存登录数据
     */
    public void saveLoginData(WALoginResult userInfo) {
        // Also updates the last-login platform, through saveLoginPlatform.
        saveLoginPlatform(userInfo.getPlatform());

        // The WA user id and token are written for every platform; the platform user id and token
        // are replaced only for logins whose platform is not "WINGA", so a WINGA login keeps the
        // platform credentials already stored.
        saveWALoginData(userInfo.getUserId(), userInfo.getToken());
        if("WINGA".equals(userInfo.getPlatform())){
            saveWALoginData(userInfo.getUserId(), userInfo.getToken());
        }else{
            savePlatformLoginData(userInfo.getPlatformUserId(), userInfo.getPlatformToken());
        }

        saveIsBindMobile(userInfo.isBindMobile());
        saveRealNameStatus(userInfo.getUserRealNameStatus());
        saveAge(userInfo.getAge());
        saveGameAddiction(userInfo.getGameAddiction());
    }

    //保存登录平台
    public void saveLoginPlatform(String loginPlatform) {
        mSharedPrefHelper.saveString("wa_sdk_login_platform", loginPlatform);
        // Each save of the current platform also updates "wa_sdk_login_cached_type". reset leaves
        // that key in place, so getLastLoginPlatform still answers after a reset.
        saveLastLoginPlatform(loginPlatform);
    }

    /**
     * 保存平台用户信息
     */
    public void savePlatformLoginData(String platformUserId, String platformToken) {
        mSharedPrefHelper.saveString("wa_sdk_login_platform_user_id", platformUserId);
        mSharedPrefHelper.saveString("wa_sdk_login_platform_token", platformToken);
    }

    /**
     * 保存WA用户信息
     */
    public void saveWALoginData(String platformUserId, String platformToken) {
        mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_id", platformUserId);
        mSharedPrefHelper.saveString("wa_sdk_login_wa_token", platformToken);
    }

    public void saveWAUserName(String userName) {
        mSharedPrefHelper.saveString("wa_sdk_login_wa_sdk_user_name", userName);
    }

    /**
     * 登录缓存
     */
    public WALoginResult getLoginData() {
        String platform = getLoginPlatform();
        String token = getToken();
        // Only the platform and the WA token must be non-empty; the user id and the platform
        // credentials may come back empty.
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(token)) {
            return null;
        }

        WALoginResult loginData = new WALoginResult();
        loginData.setPlatform(platform);
        loginData.setUserId(getUserId());
        loginData.setToken(token);
        loginData.setPlatformUserId(getPlatformUserId());
        loginData.setPlatformToken(getPlatformToken());
        loginData.setBindMobile(getIsBindMobile());
        loginData.setUserRealNameStatus(getUserRealNameStatus());
        loginData.setAge(getAge());
        loginData.setGameAddiction(getGameAddiction());

        return loginData;
    }

    //重置所有登录数据
    public void reset() {
        // Runs first because its key is built from getUserId(). resetWALoginData removes that id
        // two calls later, and in the other order the list stored under the real user id would
        // remain.
        resetBoundAccount();
        resetLoginPlatform();
        resetWALoginData();
        resetPlatformLoginData();
        resetLoginFlowType();
        resetIsBindMobiel();
        resetRealNameStatus();
        // Game addiction, the WA user name, the last login platform and the login-day counter are
        // not cleared here.
        resetAge();
    }

    public void resetBoundAccount() {
        mSharedPrefHelper.remove("wa_sdk_account_bind_list-" + getUserId());
    }

    public void resetAge() {
        mSharedPrefHelper.remove("sp_key_real_name_age");
    }

    //重置登录平台
    public void resetLoginPlatform() {
        mSharedPrefHelper.remove("wa_sdk_login_platform");
    }

    //重置实名认证状态
    public void resetRealNameStatus() {
        mSharedPrefHelper.remove("wa_sdk_real_name_status");
    }

    //重置是否绑定手机号
    public void resetIsBindMobiel() {
        mSharedPrefHelper.remove("wa_sdk_is_bind_mobile");
    }

    //重置WA用户数据
    public void resetWALoginData() {
        mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_id");
        mSharedPrefHelper.remove("wa_sdk_login_wa_token");
    }

    public void resetWAUserName() {
        mSharedPrefHelper.remove("wa_sdk_login_wa_sdk_user_name");
    }

    //重置平台用户数据
    public void resetPlatformLoginData() {
        mSharedPrefHelper.remove("wa_sdk_login_platform_user_id");
        mSharedPrefHelper.remove("wa_sdk_login_platform_token");
        mSharedPrefHelper.remove("wa_sdk_login_platform_refresh_token");
    }

    /**
     * 保存第三方登录的url
     */
    public void savePlatformLoginUrl(String platform, String url) {
        // One key per platform name, so URLs for different platforms are stored side by side.
        mSharedPrefHelper.saveString("wa_sdk_login_url_" + platform, url);
    }

    public String getPlatformLoginUrl(String platform) {
        return mSharedPrefHelper.getString("wa_sdk_login_url_" + platform, "");
    }

    /**
     * 登录类型保存
     */
    public void saveLoginFlowType(int flowType) {
        mSharedPrefHelper.saveInt("wa_sdk_login_flow", flowType);
    }

    /**
     * 获取当前登录保存的flowType
     */
    public int getLoginFlowType() {
        // Returns 1 when no flow type has been saved or after resetLoginFlowType.
        return mSharedPrefHelper.getInt("wa_sdk_login_flow", 1);
    }

    /**
     * 重置登录flowType
     */
    public void resetLoginFlowType() {
        mSharedPrefHelper.remove("wa_sdk_login_flow");
    }

    /**
     * 重置登录实名标识
     */
    @Deprecated
    public void resetLoginRealName() {
        mSharedPrefHelper.remove("wa_sdk_login_need_real_name");
    }

    /**
     * 重置支付实名标识
     */
    @Deprecated
    public void resetPaymentRealName() {
        mSharedPrefHelper.remove("wa_sdk_payment_need_real_name");
    }

    /**
     * 保存上一次登录平台
     */
    public void saveLastLoginPlatform(String platform) {
        mSharedPrefHelper.saveString("wa_sdk_login_cached_type", platform);
    }

    /**
     * 获取上一次登录的平台
     */
    public String getLastLoginPlatform() {
        return mSharedPrefHelper.getString("wa_sdk_login_cached_type", "");
    }

    /**
     * 重置上一次登录的平台
     */
    public void resetLastLoginPlatform() {
        mSharedPrefHelper.remove("wa_sdk_login_cached_type");
    }

    /**
     * 保存最后的Email
     */
    public void saveLastEmail(String lastEmail) {
        mSharedPrefHelper.saveString("wa_sdk_last_email", lastEmail);
    }

    /**
     * 获取最后的Email
     */
    public String getLastEmail() {
        return mSharedPrefHelper.getString("wa_sdk_last_email", "");
    }

    /**
     * 保存最后输入的手机号
     */
    public void saveLastMobile(String lastMobile) {
        mSharedPrefHelper.saveString("wa_sdk_last_mobile", lastMobile);
    }

    /**
     * 获取最后输入的手机号
     */
    public String getLastMobile() {
        return mSharedPrefHelper.getString("wa_sdk_last_mobile", "");
    }

    /**
     * 保存最后输入的手机区号，以逗号分隔保存
     */
    public void saveLastFlag(DialingCodeBean bean) {
        // Stored as "name,iso2,dialCode" in that order, which getLastFlagBean splits back apart.
        String str = bean.getName() + "," + bean.getIso2() + "," + bean.getDialCode();
        mSharedPrefHelper.saveString("wa_sdk_last_flag", str);
    }

    /**
     * 获取最后输入的手机号区号
     */
    public DialingCodeBean getLastFlagBean() {
        String str = mSharedPrefHelper.getString("wa_sdk_last_flag", "");
        DialingCodeBean bean = null;
        try {
            if (!TextUtils.isEmpty(str)) {
                // Fewer than three comma-separated parts makes the index access throw; the catch
                // prints the error and the method returns null, as it does for an empty stored
                // value.
                String[] split = str.split(",");
                bean = new DialingCodeBean(split[0], split[1], split[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * 保存最后登录的时间
     */
    private void saveLoginDate(long loginDate) {
        mSharedPrefHelper.saveLong("wa_sdk_last_login_date", loginDate);
    }

    public void countLoginDays() {
        long lastLoginDate = mSharedPrefHelper.getLong("wa_sdk_last_login_date", 0);
        // Counts calendar days with at least one login, not consecutive days. With a counter of 3
        // and a last login yesterday, this stores 4; a second call on the same day leaves it at 4
        // and only refreshes the timestamp.
        if (!TimeUtils.isToday(lastLoginDate)) {
            saveLoginDays(getLoginDays() + 1);
        }
        // The timestamp is refreshed on every call, so the next check compares against the latest
        // login, not the first one of the day.
        saveLoginDate(System.currentTimeMillis());
    }
}
