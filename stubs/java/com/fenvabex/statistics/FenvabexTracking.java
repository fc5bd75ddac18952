/*
 * Stand-in for the maker's tracking SDK, which reports game events to the maker's servers; the SDK
 * and its servers are not here. It records what it was given.
 */
package com.fenvabex.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FenvabexTracking {
    public static final List<String> given = new ArrayList<>();

    public static void setDebugModule(boolean debug) {
        given.add("setDebugModule " + debug);
    }

    public static void privacyPolicyStatus(int status) {
        given.add("privacyPolicyStatus " + status);
    }

    public static void setDeviceIdSource(int source) {
        given.add("setDeviceIdSource " + source);
    }

    public static void init(Context context) {
        given.add("init " + context.getPackageName());
    }
}
