/*
 * Stand-in for the Facebook SDK's profile (the SDK is served as AARs, and Facebook's sign-in
 * service is not rebuilt): the logged-in user's id, set by LoginManager.
 */
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }
}
