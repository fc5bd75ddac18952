package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Runtime permissions: PermissionUtils.with(activity).runtime().permission(...) asks for them,
 * .runtime().setting() opens this app's settings page.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static Options with(Activity activity) {
        return new Options(activity);
    }

    /**
     * True when every permission is granted. Before Android 6 permissions are granted at install.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asked after a denial: when the system no longer wants a rationale for a denied permission,
     * the user chose "don't ask again" (or a policy blocks it), and only the settings page can
     * grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static final class Options {
        private final Activity activity;

        Options(Activity activity) {
            this.activity = activity;
        }

        public RuntimeOption runtime() {
            return new RuntimeOption(activity);
        }
    }

    public static final class RuntimeOption {
        private final Activity activity;

        RuntimeOption(Activity activity) {
            this.activity = activity;
        }

        public RuntimeRequest permission(String... permissions) {
            return new RuntimeRequest(activity, permissions);
        }

        public Setting setting() {
            return new Setting(activity);
        }
    }
}
