/*
 * Stand-in only (no such class in the Facebook SDK): the Facebook account on the device, since
 * Facebook's sign-in and Graph services are not rebuilt. The device has no account until a test's
 * own call to signIn puts one there; LoginManager then logs in as it and GraphRequest answers from
 * it (id, name, email, friends).
 */
package com.facebook;

import java.util.Arrays;
import java.util.List;

public final class FacebookAccount {
    private static FacebookAccount signedIn;

    private final String id;
    final String name;
    final String email;
    final List<String> friendIds;

    private FacebookAccount(String id, String name, String email, List<String> friendIds) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.friendIds = friendIds;
    }

    /** Signs the device in to this account; a null email stands for a user who shares none. */
    public static void signIn(String id, String name, String email, String... friendIds) {
        signedIn = new FacebookAccount(id, name, email, Arrays.asList(friendIds));
    }

    /** Back to a device with no Facebook account. */
    public static void signOut() {
        signedIn = null;
    }

    public static FacebookAccount signedIn() {
        return signedIn;
    }

    public String getId() {
        return id;
    }
}
