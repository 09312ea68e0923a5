/*
 * Stand-in for Google Play Billing's AccountIdentifiers (com.android.billingclient:billing): the
 * obfuscated ids the app gave to the purchase flow.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers {

    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
