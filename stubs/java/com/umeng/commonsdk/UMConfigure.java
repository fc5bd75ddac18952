/*
 * Stand-in for Umeng's common SDK, which is served only as an AAR and reports to Umeng's servers,
 * which are not here. It records what it was given.
 */
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean isInit;
    public static final List<String> given = new ArrayList<>();

    public static void init(Context context, int deviceType, String pushSecret) {
        given.add("init deviceType=" + deviceType + " pushSecret=" + pushSecret);
        isInit = true;
    }
}
