/*
 * Stand-in for com.facebook.AccessToken (Facebook Android SDK, facebook-core), which is not used here:
 * the token of the Facebook user logged in on this device. Nobody is logged in until a caller (a login
 * flow or a test) sets a current token.
 */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String applicationId, String userId) {
        this(token, applicationId, userId, Collections.<String>emptySet());
    }

    public AccessToken(String token, String applicationId, String userId, Set<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // This stub keeps the token only in memory for the process, while the Facebook SDK also
        // caches it on the device and broadcasts the change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
