/*
 * Plain value holder for the client configuration: each value has a field, and filling or reading
 * one is a simple assignment with no checks. Values that were never set keep Java defaults,
 * meaning null for strings, 0 for ints and false for booleans. Most switches are ints rather than
 * booleans, so readers compare them with numbers. In this document, FloatingWebManager reads
 * floatingPageUrl and platformPackageType.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;

/**
 * The online parameters that /v3/config/client.do answers (see WASdkOnlineParameter).
 */
public class WAParameterResult extends WAResult {

    /**
     * String values are kept exactly as set, with no trimming, checks or decoding; until set they
     * are null.
     */
    private String fbSecretKey;
    private String afadAppKey;
    private String afadChannelId;
    private String rycadChannelId;
    /**
     * These two switches are the only booleans here; unset, they read false.
     */
    private boolean enableExtend;
    private boolean enableHotPatch;
    /**
     * These three ints are stored with no range check or unit conversion, so any int passes
     * through, negatives included.
     */
    private int reorderLimitTime;
    private int paymentReportTime;
    private int heartBeatTime;
    private String cpsDownloadUrl;
    /**
     * Int switches read 0 until set, which cannot be told apart from an explicit 0.
     */
    private int enableNewAccount;
    private int enableChangeAccount;
    private int isTestDevice;
    private int uploadPurchaseLog;
    private String userAgreementUrl;
    private int adVideoCacheExpiredTime;
    private int adVideoCacheCount;
    private String hwGamePublicKey;
    private String hwPayRsaPublic;
    private int enableBindAccount;
    private int enableUnbindAccount;
    /**
     * Kept as text rather than a number or date, so any ordering or comparison is left to the
     * reader.
     */
    private String privacyUpdateTime;
    private String privacyUrl;
    private String childPrivacyUrl;
    private String userPolicyUrl;
    private int userCenterStatusV2;
    private int isOpenKefu;
    private int isOpenKefuV2;
    private String kefuEntranceId;
    private int isOpenGameReview;
    private String kefuGameReviewEntranceId;
    private String mobileCountry;
    private int loginRna;
    private int paymentRna;
    private int autoGuestLogin;
    private int guestLoginBindAlert;
    private int isRechargeCenterPay;
    private String rechargeCenterIcon;
    private int unusualOrderReport;
    private int isOpenAccountDelete;
    /**
     * A plain int count with no bounds, so zero or negative values are kept as given.
     */
    private int accountDeleteBufferDays;
    private int deletingAccountRemind;
    private String deleteAccountProtocolURL;
    private String openUrl;
    private String platformGameId;
    /**
     * FloatingWebManager shows no button when this is empty. A null here is passed on as is,
     * because only a missing parameter object becomes "".
     */
    private String floatingPageUrl;
    /**
     * These floating page values are ints with the 0 default.
     */
    private int floatingPageDay;
    private int floatingPageControl;
    private int floatingPageAutoOpen;
    /**
     * Unlike floatingPageAutoOpen, this value is text, so an unset value is null rather than 0.
     */
    private String floatingPageRefreshAutoOpen;
    /**
     * Read by FloatingWebManager.isOfficialPackage, which compares it only with 1.
     */
    private int platformPackageType;
    private String platformLoginUrl;
    private int isOpenEventSend;

    /**
     * Returns the field as stored.
     */
    public String getFbSecretKey() {
        return fbSecretKey;
    }

    /**
     * Setters overwrite the field with no check, so a later call replaces an earlier value, null
     * included.
     */
    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    /**
     * Reads false until set.
     */
    public boolean isEnableExtend() {
        return enableExtend;
    }

    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    /**
     * Returns the int as set, with no unit applied.
     */
    public int getReorderLimitTime() {
        return reorderLimitTime;
    }

    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }

    public int getPaymentReportTime() {
        return paymentReportTime;
    }

    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }

    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }

    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }

    /**
     * Returns the raw int, 0 when never set.
     */
    public int getEnableNewAccount() {
        return enableNewAccount;
    }

    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }

    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }

    public int getIsTestDevice() {
        return isTestDevice;
    }

    public void setIsTestDevice(int isTestDevice) {
        this.isTestDevice = isTestDevice;
    }

    public int getUploadPurchaseLog() {
        return uploadPurchaseLog;
    }

    public void setUploadPurchaseLog(int uploadPurchaseLog) {
        this.uploadPurchaseLog = uploadPurchaseLog;
    }

    /**
     * URL getters hand back the string as set, null if absent.
     */
    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public int getAdVideoCacheExpiredTime() {
        return adVideoCacheExpiredTime;
    }

    public void setAdVideoCacheExpiredTime(int adVideoCacheExpiredTime) {
        this.adVideoCacheExpiredTime = adVideoCacheExpiredTime;
    }

    public int getAdVideoCacheCount() {
        return adVideoCacheCount;
    }

    public void setAdVideoCacheCount(int adVideoCacheCount) {
        this.adVideoCacheCount = adVideoCacheCount;
    }

    /**
     * Key strings are returned unchanged.
     */
    public String getHwGamePublicKey() {
        return hwGamePublicKey;
    }

    public void setHwGamePublicKey(String hwGamePublicKey) {
        this.hwGamePublicKey = hwGamePublicKey;
    }

    public String getHwPayRsaPublic() {
        return hwPayRsaPublic;
    }

    public void setHwPayRsaPublic(String hwPayRsaPublic) {
        this.hwPayRsaPublic = hwPayRsaPublic;
    }

    public int getEnableBindAccount() {
        return enableBindAccount;
    }

    public void setEnableBindAccount(int enableBindAccount) {
        this.enableBindAccount = enableBindAccount;
    }

    public int getEnableUnbindAccount() {
        return enableUnbindAccount;
    }

    public void setEnableUnbindAccount(int enableUnbindAccount) {
        this.enableUnbindAccount = enableUnbindAccount;
    }

    /**
     * Returned as the same text that was set.
     */
    public String getPrivacyUpdateTime() {
        return privacyUpdateTime;
    }

    public void setPrivacyUpdateTime(String privacyUpdateTime) {
        this.privacyUpdateTime = privacyUpdateTime;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getChildPrivacyUrl() {
        return childPrivacyUrl;
    }

    public void setChildPrivacyUrl(String childPrivacyUrl) {
        this.childPrivacyUrl = childPrivacyUrl;
    }

    public String getUserPolicyUrl() {
        return userPolicyUrl;
    }

    public void setUserPolicyUrl(String userPolicyUrl) {
        this.userPolicyUrl = userPolicyUrl;
    }

    public int getUserCenterStatusV2() {
        return userCenterStatusV2;
    }

    public void setUserCenterStatusV2(int userCenterStatusV2) {
        this.userCenterStatusV2 = userCenterStatusV2;
    }

    public int getIsOpenKefu() {
        return isOpenKefu;
    }

    public void setIsOpenKefu(int isOpenKefu) {
        this.isOpenKefu = isOpenKefu;
    }

    public int getIsOpenKefuV2() {
        return isOpenKefuV2;
    }

    public void setIsOpenKefuV2(int isOpenKefuV2) {
        this.isOpenKefuV2 = isOpenKefuV2;
    }

    public String getKefuEntranceId() {
        return kefuEntranceId;
    }

    public void setKefuEntranceId(String kefuEntranceId) {
        this.kefuEntranceId = kefuEntranceId;
    }

    public int getIsOpenGameReview() {
        return isOpenGameReview;
    }

    public void setIsOpenGameReview(int isOpenGameReview) {
        this.isOpenGameReview = isOpenGameReview;
    }

    public String getKefuGameReviewEntranceId() {
        return kefuGameReviewEntranceId;
    }

    public void setKefuGameReviewEntranceId(String kefuGameReviewEntranceId) {
        this.kefuGameReviewEntranceId = kefuGameReviewEntranceId;
    }

    /**
     * Text value, null until set.
     */
    public String getMobileCountry() {
        return mobileCountry;
    }

    public void setMobileCountry(String mobileCountry) {
        this.mobileCountry = mobileCountry;
    }

    public int getLoginRna() {
        return loginRna;
    }

    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    public int getPaymentRna() {
        return paymentRna;
    }

    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    public int getAutoGuestLogin() {
        return autoGuestLogin;
    }

    public void setAutoGuestLogin(int autoGuestLogin) {
        this.autoGuestLogin = autoGuestLogin;
    }

    public int getGuestLoginBindAlert() {
        return guestLoginBindAlert;
    }

    public void setGuestLoginBindAlert(int guestLoginBindAlert) {
        this.guestLoginBindAlert = guestLoginBindAlert;
    }

    public int getIsRechargeCenterPay() {
        return isRechargeCenterPay;
    }

    public void setIsRechargeCenterPay(int isRechargeCenterPay) {
        this.isRechargeCenterPay = isRechargeCenterPay;
    }

    public String getRechargeCenterIcon() {
        return rechargeCenterIcon;
    }

    public void setRechargeCenterIcon(String rechargeCenterIcon) {
        this.rechargeCenterIcon = rechargeCenterIcon;
    }

    public int getUnusualOrderReport() {
        return unusualOrderReport;
    }

    public void setUnusualOrderReport(int unusualOrderReport) {
        this.unusualOrderReport = unusualOrderReport;
    }

    public int getIsOpenAccountDelete() {
        return isOpenAccountDelete;
    }

    public void setIsOpenAccountDelete(int isOpenAccountDelete) {
        this.isOpenAccountDelete = isOpenAccountDelete;
    }

    /**
     * Returns the stored count with no bounds applied.
     */
    public int getAccountDeleteBufferDays() {
        return accountDeleteBufferDays;
    }

    public void setAccountDeleteBufferDays(int accountDeleteBufferDays) {
        this.accountDeleteBufferDays = accountDeleteBufferDays;
    }

    public int getDeletingAccountRemind() {
        return deletingAccountRemind;
    }

    public void setDeletingAccountRemind(int deletingAccountRemind) {
        this.deletingAccountRemind = deletingAccountRemind;
    }

    public String getDeleteAccountProtocolURL() {
        return deleteAccountProtocolURL;
    }

    public void setDeleteAccountProtocolURL(String deleteAccountProtocolURL) {
        this.deleteAccountProtocolURL = deleteAccountProtocolURL;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getPlatformGameId() {
        return platformGameId;
    }

    public void setPlatformGameId(String platformGameId) {
        this.platformGameId = platformGameId;
    }

    /**
     * FloatingWebManager.show reads this through getFloatingPageUrl, and an empty value there
     * means no floating button.
     */
    public String getFloatingPageUrl() {
        return floatingPageUrl;
    }

    public void setFloatingPageUrl(String floatingPageUrl) {
        this.floatingPageUrl = floatingPageUrl;
    }

    /**
     * Returns the int as set, 0 by default.
     */
    public int getFloatingPageDay() {
        return floatingPageDay;
    }

    public void setFloatingPageDay(int floatingPageDay) {
        this.floatingPageDay = floatingPageDay;
    }

    public int getFloatingPageControl() {
        return floatingPageControl;
    }

    public void setFloatingPageControl(int floatingPageControl) {
        this.floatingPageControl = floatingPageControl;
    }

    public int getFloatingPageAutoOpen() {
        return floatingPageAutoOpen;
    }

    public void setFloatingPageAutoOpen(int floatingPageAutoOpen) {
        this.floatingPageAutoOpen = floatingPageAutoOpen;
    }

    /**
     * Returns text, unlike the int getters around it.
     */
    public String getFloatingPageRefreshAutoOpen() {
        return floatingPageRefreshAutoOpen;
    }

    public void setFloatingPageRefreshAutoOpen(String floatingPageRefreshAutoOpen) {
        this.floatingPageRefreshAutoOpen = floatingPageRefreshAutoOpen;
    }

    /**
     * Only 1 makes isOfficialPackage true; the default 0 and every other value make it false.
     */
    public int getPlatformPackageType() {
        return platformPackageType;
    }

    public void setPlatformPackageType(int platformPackageType) {
        this.platformPackageType = platformPackageType;
    }

    /**
     * Returns the URL text as set.
     */
    public String getPlatformLoginUrl() {
        return platformLoginUrl;
    }

    public void setPlatformLoginUrl(String platformLoginUrl) {
        this.platformLoginUrl = platformLoginUrl;
    }

    /**
     * An int switch like the others, 0 until set.
     */
    public int getIsOpenEventSend() {
        return isOpenEventSend;
    }

    public void setIsOpenEventSend(int isOpenEventSend) {
        this.isOpenEventSend = isOpenEventSend;
    }
}
