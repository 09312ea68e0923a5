/*
 * Static entry points for account operations: each one asks WAComponentFactory.createComponent for
 * a component of the "USR" module under a platform key, casts it to WAIUser, and either hands the
 * call to it or reports the failure through the callback's onError, a log line, or both. Most
 * account-center, deletion, binding and notice calls use the fixed key "WINGA", and openReview
 * uses "GOOGLE". entryLoginInit and both logout overloads instead walk every "USR" component
 * registered in the WASdkProperties singleton. The class holds no state of its own. Login flow
 * type, component registry and application context all live in WASdkProperties.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;

import java.util.Map;

/**
 * Every member is static, so callers use the class directly and no instance state exists between
 * calls; each call repeats the factory lookup.
 */
public final class WAUserProxy {

    /**
     * Stores the value in the WASdkProperties singleton, where later login code can read it; no
     * range check is done here.
     */
    public static void setLoginFlowType(int type) {
        WASdkProperties.getInstance().setLoginFlowType(type);
    }

    /**
     * Sends the launch context and intent to each registered "USR" component in the map's
     * iteration order; a component the factory cannot create is skipped without any error.
     */
    public static void entryLoginInit(Context context, Intent intent) {
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent c : componentMap.values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (user != null) {
                user.entryLoginInit(context, intent);
            }
        }
    }
    /**
     * 登录
     * @param activity
     * @param platform
     * @param callback
     * @param extraData 扩展参数
     */
    public static void login(Activity activity, final String platform, final WACallback<WALoginResult> callback, String extraData) {
        // The caller's callback goes to the component unchanged, so success, error and cancel come
        // straight from the platform; only a failed lookup is answered here, with code -102.
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported for " + platform + " platform : load api failed", null, null);
            }
        } else {
            // Reached only when a component was found, and platform is dereferenced here, so it
            // must not be null on this path. Example: a key starting with "YSDK" always gets its
            // extraData wrapped with the platform name; any other key is wrapped only when
            // WASdkProperties reports it as a multi-platform module.
            if (platform.startsWith("YSDK") || WASdkProperties.getInstance().isMultiPlatformModule(platform)) {
                extraData = WAUtil.extraWrapper(platform, extraData);
            }
            user.login(activity, false,callback, extraData);
        }
    }

    /**
     * 进入登录界面
     *
     * @param activity
     * @param isChangeAccount  是否是切换账号
     * @param callback
     */
    public static void loginUI(Activity activity, boolean isChangeAccount, WACallback<WALoginResult> callback) {
        // The platform is fixed to "WINGA" whatever channel is active, so this UI login depends
        // only on that component being loadable.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(-102, "Login api not supported ui login : load api failed", null, null);
            }
        } else {
            user.loginUI(activity, isChangeAccount, callback);
        }
    }

    /**
     * 注销登录
     */
    public static void logout() {
        // Fans the logout out to every registered "USR" component, not just the one used to log
        // in; components the factory cannot create are skipped.
        LogUtil.i("WA_INTERFACE_4.3.0", "退出登录");
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent c : componentMap.values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (user != null) {
                user.logout();
            }
        }
    }

    /**
     * Same fan-out as the no-argument logout, but passes the Activity through to each component.
     */
    public static void logout(Activity activity) {
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (WAComponent c : componentMap.values()) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(c.getPlaf(), c.getModule());
            if (user != null) {
                user.logout(activity);
            }
        }
    }

    /**
     * 获取渠道账户信息
     *
     * @param activity
     * @param platform
     * @param callback
     */
    public static void getAccountInfo(Activity activity, String platform, WACallback<WAUser> callback) {
        // Unlike login, a failed lookup here reports code 400 to the callback and also writes an
        // error log.
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "Get account info failed: Platform \"" + platform + "\" not found");
        } else {
            user.getAccountInfo(activity, callback);
        }
    }

    /**
     * 切换账号：QIHU360 渠道直接调用渠道的切换账号，其他渠道重新登录
     *
     * @param activity
     * @param platform
     * @param callback
     */
    public static void switchAccount(Activity activity, final String platform, final WACallback<WALoginResult> callback) {
        // Only the exact key "QIHU360" uses the component's own switchAccount; every other key,
        // including null, takes the re-login branch below.
        if ("QIHU360".equals(platform)) {
            WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
            if (user == null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "Login platform QIHU360 not supported!");
                if (callback != null) {
                    callback.onError(-102, "Login platform QIHU360 not supported!", null, null);
                }
                return;
            }
            user.switchAccount(activity, callback);
        } else {
            // Re-login passes null extraData, so login may still wrap it for "YSDK" or
            // multi-platform keys before calling the component.
            login(activity, platform, new WACallback<WALoginResult>() {
                @Override
                public void onSuccess(int state, String msg, WALoginResult data) {
                    if (callback != null) {
                        callback.onSuccess(state, msg, data);
                    }
                }

                @Override
                public void onError(int state, String msg, WALoginResult dataMap, Throwable t) {
                    if (callback != null) {
                        callback.onError(state, msg, dataMap, t);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onError(-203, "Login failed!", null, null);
                    }
                }
            }, null);
        }
    }

    /**
     * 检测渠道是否登录入口可用
     *
     * @param platform
     * @return
     */
    public static boolean isAvailable(String platform) {
        // Creates a component only to test it for null; the instance is not kept, so each check
        // repeats the factory lookup.
        return WAComponentFactory.createComponent(platform, "USR") != null;
    }

    /**
     * 设置用户登录状态失效监听
     * @param platform
     * @param listener
     */
    public static void setSessionInvalidListener(String platform, WACallback<WAResult> listener) {
        // On a failed lookup the listener itself is given onError 400, so a caller that registers
        // a listener learns at once that none was attached.
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (listener != null) {
                listener.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "Set session invalid listener failed: Platform \"" + platform + "\" not found");
        } else {
            user.setSessionInvalidListener(listener);
        }
    }

    /**
     * 上报角色数据
     * @param platform
     * @param act
     * @param roleData 角色数据
     */
    public static void submitRoleData(String platform, Activity act, Map<String, Object> roleData) {
        // There is no callback here, so a missing platform shows up only as an error log and the
        // role data is dropped.
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Submit role data failed: Platform \"" + platform + "\" not found");
        } else {
            user.submitRoleData(act, roleData);
        }
    }

    /**
     * 设置悬浮窗切换账号回调
     * @param callback
     */
    public static void setSuspendWindowChangeAccountListener(Activity activity, String platform, WACallback<WALoginResult> callback) {
        // Same failure pattern as the session listener: onError 400 to the callback plus an error
        // log.
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "Set suspend window change account listener failed: Platform \"" + platform + "\" not found");
        } else {
            user.setSuspendWindowChangeAccountListener(activity, callback);
        }
    }

    /**
     * 获取当前渠道
     * @return
     */
    public static String getCurrChannel() {
        Map<String, WAComponent> componentMap = WASdkProperties.getInstance().getComponentsByModule("USR");
        // With no "USR" components registered, "" is returned at once without reading the
        // manifest.
        if (componentMap.isEmpty()) {
            return "";
        }
        // Returns the first key that is not "WINGA", "WECHAT" or "QQ", in the map's iteration
        // order. Example: keys {WINGA, XYZ} give "XYZ". With two or more other keys, the result
        // depends on that order.
        for (String key : componentMap.keySet()) {
            if (key.equals("WINGA") || key.equals("WECHAT") || key.equals("QQ")) {
                continue;
            }
            return key;
        }

        // Reached only when every registered key is one of the three skipped ones; the manifest
        // meta-data is read through the application context held by WASdkProperties.
        String channelConfig = WAUtil.getMataDataFromManifest(WASdkProperties.getInstance().getApplicationContext(), "com.wa.sdk.CHANNEL_CONFIG_MARK");
        if (!StringUtil.isEmpty(channelConfig)) {
            return channelConfig;
        }
        return "";
    }

    /**
     * 判断渠道是否支持打开账号中心
     * @return
     */
    public static boolean canOpenAccountManager() {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA canOpenAccountManager not supported");
        }
        return false;
    }

    /**
     * 打开账号管理
     * @param activity
     * @param accountCallback
     */
    public static void openAccountManager(Activity activity, WAAccountCallback accountCallback) {
        // Delegates to the "WINGA" component; on a failed lookup the callback is not invoked.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (accountCallback != null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.openAccountManager(activity, accountCallback);
        }
    }

    /**
     * 判断渠道是否支持打开账号切换
     * @return
     */
    public static boolean canOpenAccountSwitch() {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA canOpenAccountSwitch not supported");
        }
        return false;
    }

    /**
     * 打开账号切换
     * @param activity
     * @param loginCallback
     */
    public static void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> loginCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA AccountSwitch not supported");
        }
    }

    public static boolean canOpenRealNameAuth(Activity activity) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA RealNameAuth not supported");
        }
        return false;
    }

    public static void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA RealNameAuth not supported");
        }
    }

    /**
     * Looks up the component by the caller's platform key; on failure the callback gets onError
     * 400 and an error is logged.
     */
    public static void queryLoginUserAuthenticateState(Activity activity, String platform, final WACallback<Integer> callback) {
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "Query loginUser authenticate state failed: Platform \"" + platform + "\" not found");
        } else {
            user.queryLoginUserAuthenticateState(activity, callback);
        }
    }

    /**
     * Same lookup and failure handling as queryLoginUserAuthenticateState, with a
     * certification-info callback instead of an Integer one.
     */
    public static void queryUserCertificationInfo(Activity activity, String platform, final WACallback<WACertificationInfo> callback) {
        WAIUser user = (WAIUser)WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"" + platform + "\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "Query loginUser authenticate state failed: Platform \"" + platform + "\" not found");
        } else {
            user.queryUserCertificationInfo(activity, callback);
        }
    }

    /**
     * 判断渠道是否支持上传证件信息
     * @return
     */
    public static boolean canCheckIdentity() {
        // Returns whatever the "WINGA" component reports, and false when that component cannot be
        // created.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy-- " + "WA canCheckIdentity not supported");
        } else {
            return user.canCheckIdentity();
        }
        return false;
    }

    public static void identityCheck(String name, String identity, final WACallback<WAResult> callback) {
        WAIUser user = (WAIUser)WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy-- " + "WA identityCheck not supported");
        }
    }

    /**
     * 请求账号中心
     * @param activity
     * @param callback
     */
    public static void openAccountCenter(Activity activity, WAAccountCallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA AccountCenter not supported");
        }
    }

    /**
     * On a failed lookup only a log line is written and the callback gets no call, so callers must
     * not count on a reply in that case; the same holds for the two deletion calls below.
     */
    public static void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy-- " + "WA requestDeleteAccount not supported");
        } else {
            user.requestDeleteAccount(callback);
        }
    }

    /**
     * UI variant of the deletion request; it needs an Activity for the component to show its
     * screens.
     */
    public static void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy-- " + "WA requestDeleteAccountUI not supported");
        } else {
            user.requestDeleteAccountUI(activity, callback);
        }
    }

    /**
     * Passes the player id through unchanged; nothing here checks it for null or empty.
     */
    public static void cancelRequestDeleteAccount(String playerId, WACallback<WAResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy-- " + "WA cancelRequestDeleteAccount not supported");
        } else {
            user.cancelRequestDeleteAccount(playerId, callback);
        }
    }

    /**
     * Delegates to the "WINGA" component with a review-specific callback type; a failed lookup is
     * only logged.
     */
    public static void openGameReview(Activity activity, WAGameReviewCallback callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy-- " + "WA openReview not supported");
        } else {
            user.openGameReview(activity, callback);
        }
    }

    public static void openReview(final Activity activity, final WACallback<Boolean> callback) {
        // This is the only lookup that uses the "GOOGLE" key. On failure the Boolean data argument
        // of onError is true.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("GOOGLE", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA openReview not supported");
            if (callback != null) {
                callback.onError(400, "WA openReview not supported", true, null);
            }
        } else {
            user.openReview(activity, callback);
        }
    }

    /**
     * Failure reports onError 400 with a fixed message before logging, so the callback always gets
     * an answer.
     */
    public static void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA show user center ui not supported");
        } else {
            user.showUserCenterNoticeUI(activity, callback);
        }
    }

    /**
     * Forwards to the component's getUserCenterNoticeData; failure handling matches
     * showUserCenterNoticeUI.
     */
    public static void getUserCenterNotice(Activity activity, WACallback<WAShortUrlResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                callback.onError(400, "Platform \"WAConstants.CHANNEL_WA\" not supported!", null, null);
            }
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA get user center Notice not supported");
        } else {
            user.getUserCenterNoticeData(activity, callback);
        }
    }

    /**
     * Delegates account creation to the "WINGA" component; with no component, the callback gets no
     * call.
     */
    public static void createNewAccount(WACallback<WALoginResult> callback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (callback != null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.createNewAccount(callback);
        }
    }

    /**
     * 清除登录缓存
     */
    public static void clearLoginCache() {
        // Does nothing when the component is missing, so it can be called whether or not the
        // component is present.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user != null) {
            user.clearLoginCache();
        }
    }

    /**
     * 是否已绑定平台账号
     * @return
     */
    public static boolean isBoundPlatformAccount() {
        // False covers both a missing component and an account the component reports as unbound,
        // so callers cannot tell the two apart.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            return false;
        } else {
            return user.isBoundPlatformAccount();
        }
    }

    public static void openPrivacyAgreementWindow(Activity activity, final WACallback<Boolean> callback) {
        //需要用得到sdk, 初始化
        WASdkProperties.getInstance().initComponents(activity);
        // The lookup runs after initComponents, so the factory works from the components set up
        // for this Activity.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA openPrivacyAgreementWindow not supported");
        }
    }

    /**
     * Id and type go to the component unchanged; on a failed lookup the bind callback gets no
     * call.
     */
    public static void bindingAccount(Activity activity, String accountId, String accountType, WABindCallback accountCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (accountCallback != null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.bindingAccount(activity, accountId, accountType, accountCallback);
        }
    }

    /**
     * Mirror of bindingAccount with a plain result callback and no Activity.
     */
    public static void unBindAccount(String accountId, String accountType, WACallback<WAResult> accountCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (accountCallback != null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            user.unBindAccount(accountId, accountType, accountCallback);
        }
    }


    public static void queryBoundAccount(final WACallback<WAAccountResult> accountBoundCallback) {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            if (accountBoundCallback != null) {
                LogUtil.e("WA_INTERFACE_4.3.0", "WAUserProxy--" + "WA account manager not supported");
            }
        } else {
            // The query always passes true as the component's first argument; callers cannot
            // choose another value through this method.
            user.queryBoundAccount(true, accountBoundCallback);
        }
    }
}
