/*
 * On start, reads the channel and version from the package. In the main process only, it then
 * starts a worker thread, sets up HTTP and logging, starts the modules declared in manifest
 * meta-data, and brings up device ID, ads, promotion and analytics. onCreate stores the
 * ApplicationInfo that initGameModule and initPrivacySdk later read, so that lookup must come
 * before onCreateOnlyInMainProcess. When the privacy-policy class is present, the ad, promotion
 * and analytics SDKs start only once PPManager reports status 1, either at once or from its update
 * callback. Without that class, only the device ID is set up.
 */
package com.fenvabex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.channels.Channels;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.mdid.MdidAdapter;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.privacypolicy.PPManager;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ff.MultiDexApplicationDelegte;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Protocol;

import wj.utils.OpenUDID_manager;

/**
 * The framework application basic function package
 * include:
 * <Ul>
 *     <li>Game tracking function</li>
 *     <li>LibPromote function IMPL</li>
 * </Ul>
 */
public class MyApplication extends Application {
    public static final String ACTIVITY_ACTION_HOST = ".game_activity";
    public static final String ACTIVITY_ACTION_SPLASH = ".splash_activity";
    public static final String ACTIVITY_ACTION_FIRST_TRANSITION = ".first_transition_activity";
    public static final String ACTIVITY_ACTION_SECOND_TRANSITION =  ".second_transition_activity";

    public static final String TAG = "FFUtilsBase";
    /**
     * One minute in milliseconds, used for the HTTP connect and read timeouts and doubled to
     * 120,000 ms for the analytics session continuation window.
     */
    private static final long TIME_OUT = 60 * 1000;
    private static final String GAME_MODULE_TAG = "game_module";
    public String currentChannel;
    public String currentUmengChannel;
    private ApplicationInfo applicationInfo;
    private List<String> mBasicPermissions = new ArrayList<>();
    private String devicesId = "";
    /**
     * Filled by initDeviceId. It stays an empty string until then, and on the GOOGLE_PLAY channel
     * until the worker thread has run the lookup.
     */
    private String deviceId = "";

    public String getDeviceId_2() {
        return deviceId;
    }

    public String getCurrentUmengChannel() {
        return currentUmengChannel;
    }

    public long getVersionCode() {
        return versionCode;
    }

    private boolean invoked = false;

    public String getVersionName() {
        return versionName;
    }

    private Handler mainHandler;
    private Handler workHandler;
    private HandlerThread workThread;

    public Handler getMainHandler() {
        return mainHandler;
    }

    public String getDevicesId() {
        return devicesId;
    }

    public List<String> getBasicPermissions() {
        return mBasicPermissions;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        new MultiDexApplicationDelegte().attachBaseContext(base);
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public long versionCode;
    public String versionName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the provider holds this application before initGameModule looks up any
        // module.
        ModuleProvider.get().application = this;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The channel drives initDeviceId's GOOGLE_PLAY branch and the device ID source chosen
            // in initPrivacySdk.
            currentChannel = applicationInfo.metaData.getString("FENVABEX_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists only from API 28 (P); older releases read the int field,
            // which widens into the long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Other processes of the app also run onCreate, but only the process named like the
        // package runs SDK and module setup.
        if (isMainProcess(this)) {
            onCreateOnlyInMainProcess();
        }
    }

    /**
     * Reads the current process name from the non-public ActivityThread class by reflection and
     * compares it, ignoring case, with the package name, so a process such as "pkg:remote" does
     * not match. Any reflective failure is caught and treated as the main process, so setup still
     * runs instead of being skipped.
     */
    private boolean isMainProcess(Context context) {
        try {
            Class<?> activityThreadCls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadCls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);

            Object activityThread = currentActivityThread.invoke(null);
            Method getProcessName = activityThreadCls.getDeclaredMethod("getProcessName");
            getProcessName.setAccessible(true);
            String processName = (String) getProcessName.invoke(activityThread);

            return context.getPackageName().equalsIgnoreCase(processName);
        } catch (Throwable t) {
            return true;
        }
    }

    /**
     * The worker handler must exist before initLibrary, because initDeviceId may post work to it
     * on the GOOGLE_PLAY channel.
     */
    public void onCreateOnlyInMainProcess() {
        workThread = new HandlerThread("GameMainModule-work");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        // The no-argument constructor binds to the current thread's looper, which is the main
        // thread during onCreate.
        mainHandler = new Handler();

        initHttpUtils();
        initCommonModule();
        setMaxAspect();

        initGameModule();

        initLibrary();

        // currentUmengChannel is only assigned here, after all the init calls above, so
        // getCurrentUmengChannel returns null until this block runs.
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            currentChannel = applicationInfo.metaData.getString("FENVABEX_CHANNEL");
            currentUmengChannel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception ignored) {}
    }

    private void initDeviceId() {
        OpenUDID_manager.sync(this);
        if ("GOOGLE_PLAY".equals(getCurrentChannel())) {
            // On Google Play the lookup runs on the worker thread, so deviceId is assigned later
            // and getDeviceId_2 can still return an empty string right after startup. Other
            // channels assign it synchronously.
            workHandler.post(() -> deviceId = DeviceUtils.getDeviceIdByGooglePlay(this));
        } else {
            deviceId = DeviceUtils.getDeviceIdentifiers();
        }
    }

    private void initLibrary() {
        // If consent is already recorded, the SDKs start now. Otherwise the update callback calls
        // initPrivacySdk, which itself proceeds only for status 1. Without the privacy-policy
        // class, only the device ID is set up and the ad, promotion and analytics SDKs are not
        // started here.
        if (sopportPPManager) {
            PPManager.INSTANCE.init(this);
            if (PPManager.alreadyAuthorized()) {
                initPrivacySdk();
            } else {
                PPManager.INSTANCE.addUpdateCallback(i -> initPrivacySdk());
            }
        } else {
            initDeviceId();
        }
    }

    private static boolean sopportPPManager;
    static {
        try {
            Class.forName("com.fenvabex.privacypolicy.PPManager");
            sopportPPManager = true;
        } catch (ClassNotFoundException ignored) {
        }
    }

    private void initPrivacySdk() {
        // Both the direct call and the update callback reach this line, so the status check below
        // is what gates SDK startup.
        int status = PPManager.getStatus();
        /*
         * 用户已同意相关协议
         * 则可以初始化sdk, 否则等待用户同意相关协议后，再调用初始化
         * */
        if (status == 1) {
            // 安卓获取oaid
            MdidAdapter.INSTANCE.init(this, new MdidAdapter.Callback() {
                @Override
                public void onSupport(String oaid) {
                    LogUtils.D("Oaid get success.");
                }

                @Override
                public void onError(int code) {
                    LogUtils.E("on error code = " + code);
                }
            });
            // On the privacy-policy path initDeviceId runs only from here, so deviceId stays empty
            // until status is 1.
            initDeviceId();
            UMConfigure.init(MyApplication.this, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
            MobclickAgent.setSessionContinueMillis(TIME_OUT * 2);
            // Debug flags come from boolean meta-data entries; a missing key reads as false.
            PromoteSDK.setDebugModule(applicationInfo.metaData.getBoolean("debug.promote"));
            PromoteSDK.privacyPolicyStatus(status);
            PromoteSDK.init(this);

            // 广告
            AdManager.setDebugModule(applicationInfo.metaData.getBoolean("debug.admanager"));
            AdManager.init();

            // 统计
            FenvabexTracking.setDebugModule(applicationInfo.metaData.getBoolean("debug.track"));
            FenvabexTracking.privacyPolicyStatus(status);
            // Channels that isForeignChannel accepts get device ID source 1, and all others get 0.
            FenvabexTracking.setDeviceIdSource(Channels.isForeignChannel(currentChannel) ? 1 : 0);
            FenvabexTracking.init(MyApplication.this);
        }
    }

    private void initHttpUtils() {
        HttpUtils.initClient(new HttpUtils.ClientBuilder()
                .connectTimeOut(TIME_OUT)
                .readTimeOut(TIME_OUT)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1)));
    }

    private void initCommonModule() {
        LogUtils.getCONFIG().setLogTag(TAG);
    }

    /**
     * Control maximum aspect ratio, compatible with full screen mobile phones
     */
    private void setMaxAspect() {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.E("setMaxAspect error:" + e.getMessage());
            applicationInfo = null;
        }
        // A failed lookup aborts startup with IllegalArgumentException instead of continuing
        // without the aspect setting.
        if (applicationInfo == null) {
            throw new IllegalArgumentException(" get application info = null, has no meta data! ");
        }
        applicationInfo.metaData.putString("android.max_aspect", "2.4");
    }

    private void initGameModule() {
        final ModuleProvider provider = ModuleProvider.get();
        // Only entries whose value is exactly the string "game_module" have their key passed to
        // the provider; other values and non-string types are ignored.
        for (String metaKey : applicationInfo.metaData.keySet()) {
            final Object value = applicationInfo.metaData.get(metaKey);
            if ((value instanceof String) && GAME_MODULE_TAG.equals(value)) {
                provider.getGameModule(metaKey);
            }
        }

        // Sorting runs after every key is registered and before any onApplicationCreate call, so
        // modules get the callback in the order getGameModules returns after sorting.
        provider.sortModulesMap();

        for (IModule module : provider.getGameModules()) {
            module.onApplicationCreate();
        }
    }
}
