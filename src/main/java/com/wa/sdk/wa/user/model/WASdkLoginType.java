/*
 * Holds one login way as plain values. The platform and logo URL are fixed at construction. The
 * official flag is set afterwards and stays false until setOfficial is called.
 */
package com.wa.sdk.wa.user.model;

/**
 * One login way the server offers (/v8/login_way.do): the platform name, its logo URL and whether
 * it is shown only in the official web package.
 */
public class WASdkLoginType {

    private String platform;
    private String logoUrl;
    private boolean official;

    public WASdkLoginType(String platform, String logoUrl) {
        this.platform = platform;
        this.logoUrl = logoUrl;
    }

    public String getPlatform() {
        return platform;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    @Override
    public String toString() {
        return "WASdkLoginType{platform='" + platform + "', logoUrl='" + logoUrl + "', official=" + official + "}";
    }
}
