/*
 * Reads the host app's package name, label, version, icon and signing certificates through
 * PackageManager, using the MyApplication that ModuleProvider holds when this class is first
 * loaded. Most lookups catch NameNotFoundException for the app's own package and report it as
 * null, 0 or an empty string instead of throwing.
 */
package com.fenvabex.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.fenvabex.modules.ModuleProvider;

/**
 * Describe：app包信息的获取类
 */
public final class AppInfoUtils {


    private static Application application;

    static {
        // Read once in the static initializer, so ModuleProvider.application must be assigned
        // before any method here is first used; a null captured then stays null.
        application = ModuleProvider.get().getApplication();
    }


    /**
     * 获取app包名
     */
    public static String getAppPackageName() {
        return application.getPackageName();
    }


    /**
     * 获取App的名称
     *
     * @return 名称
     */
    public static String getAppName() {
        PackageManager pm = application.getPackageManager();
        return (String) pm.getApplicationLabel(application.getApplicationInfo());
    }

    /**
     * 获取版本名（versionName）
     *
     * @return 当前应用的版本名
     */
    public static String getVersionName() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // null means the app's own package info could not be found.
        return null;
    }

    /**
     * 获取版本号（versionCode）
     *
     * @return 当前应用的版本号
     */
    public static long getVersionCode() {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // From Android 9 the long code is read, which carries versionCodeMajor in its high 32
            // bits; older releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            } else {
                return info.versionCode;//PackageInfo.versionCode的属性兼容每个SDK版本的写法不同 高版本的不推荐使用。
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // 0 signals the package lookup failed.
        return 0;
    }

    /**
     * 获取应用程序包名
     */
    public static String getPackageName() {
        // Same value as getAppPackageName(), but read through PackageInfo, so it is null when the
        // package lookup fails.
        PackageManager pm = application.getPackageManager();
        String pkName = null;
        try {
            PackageInfo info = pm.getPackageInfo(application.getPackageName(), 0);
            pkName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return pkName;
    }

    /**
     * 获取应用程序图标
     */
    public static Bitmap getAppIcon() {
        try {
            PackageManager pm = application.getPackageManager();
            if (pm != null) {
                Drawable appIcon = pm.getApplicationIcon(pm.getApplicationInfo(application.getPackageName(), 0));
                if (appIcon instanceof BitmapDrawable) {
                    return ((BitmapDrawable) appIcon).getBitmap();
                }
                // Other icons, such as adaptive ones from Android 8.0 on, are drawn into a bitmap.
                Bitmap bitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds are set to the whole bitmap so the drawable fills it when drawn.
                appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                appIcon.draw(canvas);
                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * 签名
     */
    public static String getAPKSignatures() {
        Signature[] signatures;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android 9 the signers come from signingInfo.getApkContentsSigners(); older
                // releases use the signatures field, requested with GET_SIGNATURES.
                signatures = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            } else {
                signatures = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each certificate's hex text is appended with no separator, so several signers form one
        // long string; a failed lookup has already returned an empty string.
        for (Signature signature : signatures) {
            sb.append(signature.toCharsString());
        }
        return sb.toString();
    }


}
