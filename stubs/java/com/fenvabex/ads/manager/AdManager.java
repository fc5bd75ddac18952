/*
 * Stand-in for the maker's ad manager SDK, which fetches ad rules from the maker's servers; the SDK
 * and its servers are not here. It records what it was given.
 */
package com.fenvabex.ads.manager;

import java.util.ArrayList;
import java.util.List;

public class AdManager {
    public static final List<String> given = new ArrayList<>();

    public static void setDebugModule(boolean debug) {
        given.add("setDebugModule " + debug);
    }

    public static void init() {
        given.add("init");
    }
}
