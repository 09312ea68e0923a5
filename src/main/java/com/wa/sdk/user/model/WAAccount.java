/*
 * Carries one account's platform, platform user id, mobile number and email as plain mutable
 * strings. They are filled either one at a time through the setters or all at once from a
 * WABindResult. Nothing is validated, so any field may be null.
 */
package com.wa.sdk.user.model;

/**
 * Basic information of the account.
 */
public class WAAccount {

    private String platformUserId;
    private String platform;
    private String mobile;
    private String email;

    public WAAccount() {

    }

    /**
     * Copies the four matching fields from the bind result; its access token is not carried over.
     * A null argument throws NullPointerException at the first getter call.
     */
    public WAAccount(WABindResult bindResult) {
        this.platform = bindResult.getPlatform();
        this.platformUserId = bindResult.getPlatformUserId();
        this.mobile = bindResult.getMobile();
        this.email = bindResult.getEmail();
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    /**
     *
     * @param email the user's email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     *
     * @param mobile the user's mobile number
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    /**
     *
     * @param platform the user's account platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     *
     * @param platformUserId the user's account id
     */
    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes, so a null field prints as 'null' inside quotes.
        return "WAAccount{" +
                "platformUserId='" + platformUserId + '\'' +
                ", platform='" + platform + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
