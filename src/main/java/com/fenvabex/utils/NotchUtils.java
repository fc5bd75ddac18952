package com.fenvabex.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

/**
 * The screen's notch (display cutout), as the window's insets report it from Android 9 on. Earlier
 * versions report none.
 */
public final class NotchUtils {

    private static final NotchUtils INSTANCE = new NotchUtils();

    private NotchUtils() {
    }

    public static NotchUtils getInstance() {
        return INSTANCE;
    }

    public boolean isNotchScreen(Window window) {
        return getNotchProperties(window) != null;
    }

    /**
     * The bounding rect of the cutout in window pixels (the union when it has several parts), or
     * null when there is none or the window is not attached yet.
     */
    public Rect getNotchProperties(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return null;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return null;
        }
        Rect bounds = new Rect();
        for (Rect rect : cutout.getBoundingRects()) {
            bounds.union(rect);
        }
        return bounds;
    }
}
