/*
 * Stand-in for the Facebook SDK's access token (the SDK is served as AARs, and Facebook's sign-in
 * service is not rebuilt). LoginManager makes one for the device's signed-in account; it lasts 60
 * days, as Facebook's long-lived tokens do.
 */
package com.facebook;

public final class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    final String userId;
    private final long expiresAt;

    public AccessToken(String userId) {
        this.userId = userId;
        expiresAt = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
