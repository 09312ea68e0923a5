/*
 * Implements WAIUser mostly by forwarding each call to a dedicated helper. Login goes to
 * WASdkLogin or the login dialog, binding and account lists to AccountManager, deletion and
 * identity checks to AccountDeletionManager, and account switching to CNLoginManager and
 * CNAccountManager. The game-review and privacy-agreement dialogs are started for result after a
 * handler is registered with WACallbackManager under a fixed request code. The static handlers at
 * the end map each activity result code to the caller's callback. onActivityResult returns false,
 * since results arrive through those registered handlers instead.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WACertificationInfo;
import com.wa.sdk.user.model.WADeleteResult;
import com.wa.sdk.user.model.WAGameReviewCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAShortUrlResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObservable;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.AccountDeletionManager;
import com.wa.sdk.wa.BindAccountSwitch;
import com.wa.sdk.wa.CNAccountManager;
import com.wa.sdk.wa.CNLoginManager;
import com.wa.sdk.wa.LoginDialog2;
import com.wa.sdk.wa.LogTags;
import com.wa.sdk.wa.PaymentCenterHelper;
import com.wa.sdk.wa.RealNameHelper;
import com.wa.sdk.wa.UserCenterLauncher;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.cn.CNAgreementDialogActivity;
import com.wa.sdk.wa.user.ui.activity.GameReviewDialogActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WaSDK implementation of WAIUser
 * - Delegates login, account management, user observation, and UI operations.
 * - Handles the results of the agreement and game review dialogs.
 */
public final class WASdkUser extends WAIUser {

    @Override
    public boolean canOpenAccountManager() {
        // A new BindAccountSwitch is built on each call, so the answer reflects its current state.
        return new BindAccountSwitch().isBindAccountEnabled();
    }

    @Override
    public void bindingAccount(Activity activity, String accountType, String token, WABindCallback callback) {
        AccountManager.getInstance().bindAccountWithPlatform(activity, accountType, token, callback);
    }

    @Override
    public boolean canOpenRealNameAuth(Activity activity) {
        return RealNameHelper.isRealNameRequired(activity);
    }

    @Override
    public boolean canCheckIdentity() {
        return AccountDeletionManager.getInstance().logAccountDeletionState();
    }

    @Override
    public void cancelRequestDeleteAccount(String token, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().deleteAccountWithToken(token, callback);
    }

    @Override
    public boolean canOpenAccountSwitch() {
        return CNLoginManager.getInstance().isChangeAccountEnabled();
    }

    @Override
    public void clearLoginCache() {
        WASdkLogin.getInstance().clearLoginCache();
    }

    @Override
    public void createNewAccount(WACallback<WALoginResult> callback) {
        AccountManager.getInstance().createAccount(callback);
    }

    @Override
    public void getUserCenterNoticeData(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        new PaymentCenterHelper().requestPaymentCenterLink(activity, callback);
    }

    @Override
    public WAUserObservable getUserObserver() {
        // Observers live on the WASdkLogin singleton, so register, unregister and this getter all
        // share one observable.
        return WASdkLogin.getInstance().getUserObservable();
    }

    @Override
    public void identityCheck(String idCard, String name, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().deleteAccountWithCode(idCard, name, callback);
    }

    @Override
    public void initialize(Context context) {

    }

    @Override
    public boolean isBoundPlatformAccount() {
        return AccountManager.getInstance().shouldShowBindPrompt();
    }

    @Override
    public void login(Activity activity, boolean showLoginUi, WACallback<WALoginResult> callback, String extInfo) {
        // Defaults apply only when extInfo is not valid JSON: platform stays GUEST and the raw
        // extInfo is passed on. Valid JSON without a platform key yields an empty platform, which
        // goes to the login dialog.
        String platform = "GUEST";
        String realExtInfo = extInfo;
        try {
            // Example: {"platform":"APPSELF","realExtInfo":"{...}"} routes to WASdkLogin.login
            // with the inner string as extra.
            JSONObject jsonObject = new JSONObject(extInfo);
            platform = jsonObject.optString("platform");
            realExtInfo = jsonObject.optString("realExtInfo");
        } catch (JSONException e) {
            LogUtil.w(LogTags.TAG, "WA Module Login parse extra JSON Error:" + e.getMessage());
        }
        LogUtil.d(LogTags.TAG, "登录方法 Platform:" + platform + " , RealExtra:" + realExtInfo + " , extra:" + extInfo);
        // Only GUEST and APPSELF skip the login UI; every other platform value opens LoginDialog2
        // with the unwrapped extra.
        if ("GUEST".equals(platform) || "APPSELF".equals(platform)) {
            WASdkLogin.getInstance().login(activity, platform, callback, realExtInfo);
        } else {
            LoginDialog2.startLogin(activity, realExtInfo, callback);
        }
    }

    @Override
    public void loginUI(Activity activity, boolean showLoginUi, WACallback<WALoginResult> callback) {
        // Starts the login UI with an empty extra string.
        LoginDialog2.startLoginUi(activity, showLoginUi, "", callback);
    }

    @Override
    public void loginWA(String debugPlatform, String platform, String accessToken, WACallback<WALoginResult> callback, String extInfo) {
        WASdkLogin.getInstance().loginWA(debugPlatform, platform, accessToken, callback, extInfo);
    }

    @Override
    public void loginWA(String debugPlatform, String platform, String accessToken, WACallback<WALoginResult> callback, String extInfo, String extra) {
        WASdkLogin.getInstance().loginWA(debugPlatform, platform, accessToken, callback, extInfo, extra);
    }

    @Override
    public void loginWA(String puserId, String userType, String debugPlatform, String platform, String accessToken, WACallback<WALoginResult> callback, String extInfo) {
        WASdkLogin.getInstance().loginWA(debugPlatform, platform, accessToken, callback, extInfo, "");
    }

    @Override
    public void logout() {
        // The session logout runs first, then the last-login platform is reset through WASdkLogin.
        WASdkLogin.getInstance().logout();
        //退出后清除登录缓存
        clearLoginCache();
    }

    @Override
    public void logout(Activity activity) {
        logout();
    }

    @Override
    public void openAccountCenter(Activity activity, WAAccountCallback callback) {
        CNAccountManager.getInstance().openAccountPage(activity, callback);
    }

    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        AccountManager.getInstance().startAccountManager(activity, callback);
    }

    @Override
    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
        CNLoginManager.getInstance().startCNLogin(activity, callback);
    }

    @Override
    public void openCNAccountManager(Activity activity, WAAccountCallback callback) {
        AccountManager.getInstance().startCnAccountManager(activity, callback);
    }

    @Override
    public void openGameReview(Activity activity, WAGameReviewCallback callback) {
        // States 1 and 3 open the dialog; any other value, e.g. 0 or 2, reports error 400 without
        // showing anything.
        int gameReviewState = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenGameReview();
        if (gameReviewState == 1 || gameReviewState == 3) {
            Intent intent = new Intent(activity, GameReviewDialogActivity.class);
            // The handler is registered under this request code before the activity starts, so it
            // is in place when the result comes back.
            int requestCode = WACallbackManagerImpl.RequestCodeOffset.GameReview.toRequestCode();
            WACallbackManager.getInstance().registerCallbackImpl(requestCode,
                    (resultCode, data) -> handleGameReviewResult(callback, resultCode, data));
            activity.startActivityForResult(intent, requestCode);
        } else {
            callback.onError(400, "Game Review function is close");
        }
    }

    @Override
    public void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {
        Intent intent = new Intent(activity, CNAgreementDialogActivity.class);
        int requestCode = WACallbackManagerImpl.RequestCodeOffset.CNAgreement.toRequestCode();
        // Same pattern as the game review: the handler is registered first, then the agreement
        // activity is started with the matching request code.
        WACallbackManager.getInstance().registerCallbackImpl(requestCode,
                (resultCode, data) -> handleAgreementResult(callback, resultCode, data));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
        RealNameHelper.startRealNameAuth(activity, callback);
    }

    @Override
    public void queryBoundAccount(boolean focus, WACallback<WAAccountResult> callback) {
        AccountManager.getInstance().queryBoundAccounts(focus, callback);
    }

    @Override
    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
        WASdkLogin.getInstance().queryUserCertificationInfo(activity, callback);
    }

    @Override
    public List<WAUser> queryWAUserIdAndWaite(String mergeToken, List<WAUser> mergeList) {
        return AccountManager.getInstance().queryUserList(mergeToken, mergeList);
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().registerUserObserver(observer);
    }

    @Override
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
        AccountDeletionManager.getInstance().deleteCurrentUserAccount(callback);
    }

    @Override
    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
        AccountDeletionManager.getInstance().startAccountDeletion(activity, callback);
    }

    @Override
    public void showUserCenterNoticeUI(final Activity activity, final WACallback<WAShortUrlResult> callback) {
        UserCenterLauncher.getInstance().launch(activity, callback);
    }

    @Override
    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
    }

    @Override
    public void unBindAccount(String loginType, String password, WACallback<WAResult> callback) {
        AccountManager.getInstance().unbindAccount(loginType, password, callback);
    }

    @Override
    public void unregisterUserObserver(WAUserObserver observer) {
        WASdkLogin.getInstance().unregisterUserObserver(observer);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Callback for agreement dialog result
     */
    private static boolean handleAgreementResult(WACallback<Boolean> callback, int resultCode, Intent data) {
        // RESULT_OK reports success with the inverse of isNotShowUi: an extra of true gives false,
        // and a missing intent or extra gives true. RESULT_CANCELED reports a cancel. Any other
        // code, e.g. RESULT_FIRST_USER, reports error 400. The method always returns false.
        switch (resultCode) {
            case Activity.RESULT_OK:
                boolean isNotShowUi = data != null ? data.getBooleanExtra("isNotShowUi", false) : false;
                if (callback != null) {
                    callback.onSuccess(200, "同意协议", !isNotShowUi);
                }
                break;
            case Activity.RESULT_CANCELED:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
            default:
                if (callback != null) {
                    callback.onError(400, "拒绝协议", null, null);
                }
                break;
        }

        return false;
    }

    /**
     * Callback for game review dialog result
     */
    private static boolean handleGameReviewResult(WAGameReviewCallback callback, int resultCode, Intent data) {
        // Only codes 0, 1 and 2 reach the callback; any other code is dropped silently. Because 0
        // equals Activity.RESULT_CANCELED, a dialog closed without setting a result reaches
        // onReject. The method always returns false.
        switch (resultCode) {
            case 0:
                if (callback != null) {
                    callback.onReject();
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onOpenAiHelp();
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onReviewComplete();
                }
                break;
        }

        return false;
    }
}
