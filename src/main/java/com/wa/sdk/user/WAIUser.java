/*
 * Defines the user operations a platform component provides: login with or without the SDK's UI or
 * with a platform token, logout, account management and switching, real-name checks, account
 * deletion, binding, reviews and notice pages. Results come back through the WACallback or
 * listener passed to each call, not as return values. The only exceptions are the can/is queries,
 * queryWAUserIdAndWaite and getUserObserver. Only initialize, login and the no-argument logout
 * must be implemented.
 */
package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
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

import java.util.List;
import java.util.Map;

/**
 * Base for platform user components (module "USR") created by reflection; subclasses need a
 * no-argument constructor. Calls a platform does not support default to doing nothing, boolean
 * queries to false and object getters to null.
 */
public abstract class WAIUser {

    public abstract void initialize(Context context);

    /**
     * The outcome reaches the caller only through callback; showLoginUi chooses whether the SDK's
     * login window is used.
     */
    public abstract void login(Activity activity, boolean showLoginUi, WACallback<WALoginResult> callback, String extInfo);

    public abstract void logout();

    /**
     * Returning false tells the caller that this component did not consume the activity result,
     * and the default never consumes one.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void entryLoginInit(Context context, Intent intent) {
    }

    public void loginUI(Activity activity, boolean isChangeAccount, WACallback<WALoginResult> callback) {
    }

    /**
     * The three loginWA overloads differ only in their added arguments (extra, or puserId and
     * userType). None of the defaults forwards to another, so each overload must be overridden on
     * its own.
     */
    public void loginWA(String debugPlatform, String platform, String accessToken, WACallback<WALoginResult> callback, String extInfo) {
    }

    public void loginWA(String debugPlatform, String platform, String accessToken, WACallback<WALoginResult> callback, String extInfo, String extra) {
    }

    public void loginWA(String puserId, String userType, String debugPlatform, String platform, String accessToken, WACallback<WALoginResult> callback, String extInfo) {
    }

    /**
     * Unlike the abstract logout(), this Activity variant is optional and empty by default.
     */
    public void logout(Activity activity) {
    }

    /**
     * Like every callback-taking default here, this does nothing and never invokes the callback.
     */
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
    }

    public void switchAccount(Activity activity, WACallback<WALoginResult> callback) {
    }

    public void setSessionInvalidListener(WACallback<WAResult> listener) {
    }

    public void submitRoleData(Activity activity, Map<String, Object> roleData) {
    }

    public void setSuspendWindowChangeAccountListener(Activity activity, WACallback<WALoginResult> callback) {
    }

    /**
     * Each can-query pairs with an open method below. Both default to false and to doing nothing,
     * so a platform that supports the feature has to override the pair together.
     */
    public boolean canOpenAccountManager() {
        return false;
    }

    public void openAccountManager(Activity activity, WAAccountCallback callback) {
    }

    public void openCNAccountManager(Activity activity, WAAccountCallback callback) {
    }

    public void openAccountCenter(Activity activity, WAAccountCallback callback) {
    }

    public boolean canOpenAccountSwitch() {
        return false;
    }

    public void openAccountSwitchManager(Activity activity, WACallback<WALoginResult> callback) {
    }

    /**
     * Takes an Activity, unlike the other can-queries, which take no argument.
     */
    public boolean canOpenRealNameAuth(Activity activity) {
        return false;
    }

    public void openRealNameAuthManager(Activity activity, WACallback<WACertificationInfo> callback) {
    }

    public void queryLoginUserAuthenticateState(Activity activity, WACallback<Integer> callback) {
    }

    public void queryUserCertificationInfo(Activity activity, WACallback<WACertificationInfo> callback) {
    }

    public boolean canCheckIdentity() {
        return false;
    }

    public void identityCheck(String name, String identity, WACallback<WAResult> callback) {
    }

    /**
     * This variant has no Activity and shows no UI; requestDeleteAccountUI takes an Activity
     * instead, and cancelRequestDeleteAccount takes a token.
     */
    public void requestDeleteAccount(WACallback<WADeleteResult> callback) {
    }

    public void requestDeleteAccountUI(Activity activity, WACallback<WAResult> callback) {
    }

    public void cancelRequestDeleteAccount(String token, WACallback<WAResult> callback) {
    }

    public void openGameReview(Activity activity, WAGameReviewCallback callback) {
    }

    public void openReview(Activity activity, WACallback<Boolean> callback) {
    }

    public void showUserCenterNoticeUI(Activity activity, WACallback<WAShortUrlResult> callback) {
    }

    public void getUserCenterNoticeData(Activity activity, WACallback<WAShortUrlResult> callback) {
    }

    public void createNewAccount(WACallback<WALoginResult> callback) {
    }

    public void clearLoginCache() {
    }

    public boolean isBoundPlatformAccount() {
        return false;
    }

    public void openPrivacyAgreementWindow(Activity activity, WACallback<Boolean> callback) {
    }

    public void bindingAccount(Activity activity, String platform, String thirdPartyInfo, WABindCallback callback) {
    }

    public void unBindAccount(String platform, String platformUserId, WACallback<WAResult> callback) {
    }

    public void queryBoundAccount(boolean excludeGuest, WACallback<WAAccountResult> callback) {
    }

    /**
     * Unlike the other calls, this one returns its list directly instead of using a callback. The
     * default returns null rather than an empty list.
     */
    public List<WAUser> queryWAUserIdAndWaite(String mergeToken, List<WAUser> mergeList) {
        return null;
    }

    /**
     * Null by default, and the register and unregister methods below are empty until overridden.
     * On a platform that does not override them, registered observers are never called.
     */
    public WAUserObservable getUserObserver() {
        return null;
    }

    public void registerUserObserver(WAUserObserver observer) {
    }

    public void unregisterUserObserver(WAUserObserver observer) {
    }
}
