/*
 * Stand-in for Umeng's analytics agent, which is served only as an AAR and reports to Umeng's
 * servers, which are not here. It records what it was given.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public enum PageMode {
        LEGACY_AUTO
    }

    public static final List<String> given = new ArrayList<>();

    public static void setPageCollectionMode(PageMode mode) {
        given.add("setPageCollectionMode " + mode);
    }

    public static void setSessionContinueMillis(long millis) {
        given.add("setSessionContinueMillis " + millis);
    }

    public static void onPause(Context context) {
        given.add("onPause " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        given.add("onResume " + context.getClass().getName());
    }
}
