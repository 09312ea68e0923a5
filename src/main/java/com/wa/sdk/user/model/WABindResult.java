/*
 * Extends the common WAResult with the platform, access token, platform user id, mobile number and
 * email from an account bind. WAAccount's constructor reads every one of these except the access
 * token. All five start as null and change only through the setters.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of binding an account.
 */
public class WABindResult extends WAResult {

    private String platform;
    private String accessToken;
    private String platformUserId;
    private String mobile;
    private String email;

    public String getAccessToken() {
        return accessToken;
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

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    @Override
    public String toString() {
        // Lists this class's five fields first, then appends WAResult's own toString after the
        // closing brace, so both parts end up in one string.
        return "WABindResult{" +
                "platform='" + platform + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                "} " + super.toString();
    }
}
