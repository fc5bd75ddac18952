package com.fenvabex.widget.tool;

import android.content.Context;

/**
 * The screen's size in pixels, as the context's display metrics give it.
 */
public final class DeviceTool {

    private DeviceTool() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
