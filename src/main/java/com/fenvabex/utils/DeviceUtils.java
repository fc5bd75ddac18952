/*
 * Reports device traits and identifiers: phone or tablet from the screen size class, a tall-screen
 * check from the display aspect ratio, and identifiers from MdidAdapter, TelephonyManager and, by
 * reflection, the Google advertising ID client. getDeviceIdentifiers() picks a source by API
 * level, READ_PHONE_STATE and PPManager authorization, then falls back to ANDROID_ID and finally
 * to a UUID built from Build fields. Telephony reads happen only when the PPManager class can be
 * loaded and PPManager.alreadyAuthorized() is true. All calls use the MyApplication captured from
 * ModuleProvider when the class loads.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fenvabex.MyApplication;
import com.fenvabex.channels.Channels;
import com.fenvabex.mdid.MdidAdapter;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.privacypolicy.PPManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Describe：设备相关的工具类
 */
public class DeviceUtils {

    private static MyApplication application;

    static {
        // Captured once at class load, so ModuleProvider.application must already be set; later
        // changes to it are not seen here.
        application = ModuleProvider.get().application;
    }

    /**
     * 设备类型：手机和平板
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_PAD = 2;

    /**
     * 获取当前设备的类型
     *
     * @return 设备包含有手机和平板两种
     */
    public static int getDeviceType() {
        // Size classes large and xlarge count as a tablet, small and normal as a phone.
        return (application.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE ? TYPE_PAD : TYPE_PHONE;
    }

    /**
     * 判断是否是全面屏 (长宽比不小于1.8)
     *
     * @return 是否是全面屏
     */
    public static boolean isAllScreenDevice() {
        LogUtils.D("get screen ratio start...");
        //window的例子
        float ratioNow = 1.7f;
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            //获取显示屏属性
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            ratioNow = calculateRatio(dm.widthPixels, dm.heightPixels);
        }
        if (ratioNow >= 1.8f) {
            return true;
        }
        // resources的例子
        DisplayMetrics dm2 = application.getResources().getDisplayMetrics();
        float ratioNow2 = calculateRatio(dm2.widthPixels, dm2.heightPixels);
        if (ratioNow2 >= 1.8f) {
            return true;
        }
        return false;
    }

    private static float calculateRatio(int w, int h) {
        LogUtils.D("wh = " + w + " * " + h);
        float ratio = 1;
        // Long side over short side, so orientation does not matter: 1080x2340 and 2340x1080 both
        // give about 2.17.
        if (w > h) {
            ratio = (float) w / (float) h;
        } else {
            ratio = (float) h / (float) w;
        }
        LogUtils.D("wh ratio = " + ratio);
        return ratio;
    }


    public static String getOaid() {
        String oaid = "";
        // MdidAdapter is asked only from Android 6; below that, or when it gives null or empty,
        // the result is an empty string, never null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            oaid = MdidAdapter.INSTANCE.getOaid();
        }
        if(TextUtils.isEmpty(oaid)){
            oaid ="";
        }
        LogUtils.E("oaid----"+oaid);
        return oaid;
    }

    /**
     * 获取设备的IMEI(sdk23及以上需要动态申权)
     *
     */
    public static String getIMEI() {
        String imei = "";
        //sdk23以上权限处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A read needs the runtime permission, a loadable PPManager class and
            // PPManager.alreadyAuthorized(); without the permission nothing is logged and the
            // result stays empty.
            if (application.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                //已获取权限方式
                if (sopportPPManager && PPManager.alreadyAuthorized()) {
                    TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        // Android 10 and later refuse the IMEI to apps without the privileged
                        // permission; it then stays empty.
                        try {
                            // getImei() is used from Android 8 and getDeviceId() below it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                imei = tm.getImei();
                            } else {
                                imei = tm.getDeviceId();
                            }
                        } catch (SecurityException e) {
                            LogUtils.E("get imei refused: " + e.getMessage());
                        }
                    } else {
                        LogUtils.E("get imei manager is null");
                    }
                } else {
                    LogUtils.E("get imei error sopportPPManager:" + sopportPPManager + ",alreadyAuthorized:" + PPManager.alreadyAuthorized());
                }
            } else {
                //暂无权限方式
            }
        } else {
            //sdk23以下权限处理
            if (sopportPPManager && PPManager.alreadyAuthorized()) {
                // Below Android 6 the permission is granted at install time, so only the PPManager
                // checks apply here.
                imei = ((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        }
        // A null from TelephonyManager becomes an empty string, so callers only need an isEmpty
        // check.
        if(TextUtils.isEmpty(imei)){
            imei ="";
        }
        LogUtils.E("imei----"+imei);
        return imei;
    }

    // #################################################
    // #				设备信息的获取					   #
    // #################################################
    @SuppressLint("MissingPermission")
    public static String getDeviceIdentifiers() {
        String deviceIdentifiers = null;
        // The first branch covers Android 10 and later, or Android 6 to 9 with READ_PHONE_STATE
        // denied, and uses the OAID; the second covers older releases with the permission and
        // PPManager authorization, and uses IMEI or device ID, then the build serial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && application.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
        ) {
            //sdk29及以上或者sdk23及以上且没有读手机状态的权限时使用oaid
            deviceIdentifiers = MdidAdapter.INSTANCE.getOaid();
            // When the FENVABEX_CHANNEL meta-data is legal for Channels.MDPublish, an OAID longer
            // than 16 characters is dropped, so the ANDROID_ID fallback below takes over.
            boolean needImei =
                    Channels.MDPublish.isLegal(com.fenvabex.utils.ff.MetaDataUtils.getString(application, "FENVABEX_CHANNEL"));
            if(needImei && deviceIdentifiers != null && deviceIdentifiers.length() > 16){
                deviceIdentifiers = null;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && sopportPPManager && PPManager.alreadyAuthorized()) {
            TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceIdentifiers = telephonyManager.getImei();
                    if (deviceIdentifiers == null) {
                        // A null IMEI falls back to Build.getSerial(), which needs the phone-state
                        // permission that this branch already required on Android 8 and 9.
                        deviceIdentifiers = Build.getSerial();
                    }
                } else {
                    deviceIdentifiers = telephonyManager.getDeviceId();
                    if (deviceIdentifiers == null) {
                        deviceIdentifiers = Build.SERIAL;
                    }
                }
            }
        }
        // ANDROID_ID is used when every earlier source gave null or empty.
        if (TextUtils.isEmpty(deviceIdentifiers)) {
            deviceIdentifiers = Settings.Secure.getString(application.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(deviceIdentifiers)) {
            deviceIdentifiers = generateDeviceIdentifiers();
        }

        LogUtils.D("identifiers===" + deviceIdentifiers);
        return deviceIdentifiers;
    }

    private static String generateDeviceIdentifiers() {
        // From Android 5 the number of supported ABIs is used; older releases use the length of
        // the CPU_ABI string.
        int abiCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS.length : Build.CPU_ABI.length();
        // Builds a 15-character string: "35" then one digit per field, each the field's length (or
        // the ABI count) modulo 10, e.g. a BOARD of length 12 contributes 2.
        String fullId = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                abiCount % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        // The two int hash codes are widened to long for the UUID's high and low halves, so the
        // same build data always gives the same ID, and devices with identical build data share
        // it.
        return new UUID(fullId.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * Static initializers run in textual order, so this false runs before the block below assigns
     * the real value; moving this line below that block would reset it to false.
     */
    private static boolean sopportPPManager = false;

    static {
        try {
            // Only checks that the class can be loaded; getIMEI() and getDeviceIdentifiers() test
            // this flag before calling PPManager.alreadyAuthorized().
            Class.forName("com.fenvabex.privacypolicy.PPManager");
            sopportPPManager = true;
        } catch (ClassNotFoundException ignored) {
            sopportPPManager = false;
        }
    }

    /**
     * 同步获取Google Play服务的广告id 会阻塞当前线程
     *
     * @return return google play service id, return null if gms not installed
     */
    public static String getDeviceIdByGooglePlay(Context context) {
        try {
            // Loaded by reflection so Play services stays optional; if its classes or methods are
            // absent the method logs a warning and returns null.
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfo = clientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            // The receiver is null because getAdvertisingIdInfo is static; the call blocks and may
            // not run on the main thread, hence the overload below.
            Object adIdInfo = getAdvertisingIdInfo.invoke(null, context);
            if (adIdInfo != null)
                return (String) adIdInfo.getClass().getDeclaredMethod("getId").invoke(adIdInfo);
        } catch (ClassNotFoundException e) {
            Log.w("FFUtilsBase", "Get google id error. Class not found.");
        } catch (NoSuchMethodException e) {
            Log.w("FFUtilsBase", "Get google id error. Method not found.");
        } catch (IllegalAccessException e) {
            Log.w("FFUtilsBase", "Get google id error. Method no public.");
        } catch (InvocationTargetException e) {
            Log.w("FFUtilsBase", "Get google id error. Method inner exception.");
        }
        // Also returned when getAdvertisingIdInfo gives null; unchecked exceptions are not caught
        // here and reach the caller.
        return null;
    }

    //在子线程中获取,结果在主线程回调
    public static void getDeviceIdByGooglePlay(final Context context, final Callback callback) {
        // Runs the blocking lookup on a new thread and posts the outcome through
        // application.getMainHandler(); a missing Play services setup still reaches onSuccess with
        // a null id, and onFailed only sees unchecked exceptions.
        new Thread(() -> {
            try {
                final String id = getDeviceIdByGooglePlay(context);
                application.getMainHandler().post(() -> callback.onSuccess(id));
            } catch (Exception e) {
                e.printStackTrace();
                application.getMainHandler().post(() -> callback.onFailed(e.getMessage()));
            }
        }).start();
    }

    public interface Callback {
        void onSuccess(String deviceId);

        void onFailed(String reason);
    }
}
