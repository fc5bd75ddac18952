/*
 * Every call reads the one shared Config, so a tag change applies to all later log lines.
 */
package com.fenvabex.utils;

import android.util.Log;

/**
 * Logs through android.util.Log under the tag last set with getCONFIG().setLogTag(tag).
 */
public class LogUtils {
    private static final Config CONFIG = new Config();

    public static Config getCONFIG() {
        return CONFIG;
    }

    public static void D(String msg) {
        // String.valueOf logs a null msg as the text "null", because android.util.Log rejects a
        // null message.
        Log.d(CONFIG.logTag, String.valueOf(msg));
    }

    public static void W(String msg) {
        Log.w(CONFIG.logTag, String.valueOf(msg));
    }

    public static void E(String msg) {
        Log.e(CONFIG.logTag, String.valueOf(msg));
    }

    public static class Config {
        /**
         * Logs go out under "LogUtils" until setLogTag is called. It returns this so calls can be
         * chained.
         */
        private String logTag = "LogUtils";

        public Config setLogTag(String tag) {
            logTag = tag;
            return this;
        }
    }
}
