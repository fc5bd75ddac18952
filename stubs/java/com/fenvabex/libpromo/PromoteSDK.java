/*
 * Stand-in for the maker's promotion SDK, which shows cross-promotion from the maker's servers;
 * the SDK and its servers are not here. It records what it was given.
 */
package com.fenvabex.libpromo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PromoteSDK {
    public static final List<String> given = new ArrayList<>();

    public static void setDebugModule(boolean debug) {
        given.add("setDebugModule " + debug);
    }

    public static void privacyPolicyStatus(int status) {
        given.add("privacyPolicyStatus " + status);
    }

    public static void init(Context context) {
        given.add("init " + context.getPackageName());
    }
}
