/*
 * Sets up the app process: onCreate reads the channel and version from the package manager on
 * every process start. Only in the main process does it go on to configure the shared HTTP client,
 * the log tag, the base permission list and the max aspect meta-data, then the optional Umeng
 * init, game modules and tracking, and finally a device-id lookup through MiitHelper. MiitHelper
 * answers through the AppIdsUpdater callbacks, which write devicesId. initGameModule reads the
 * applicationInfo cached in onCreate, so onCreate must run before onCreateOnlyInMainProcess.
 */
package com.fenvabex.utils.ff;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LBChannel;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Protocol;

public class BaseApplication extends Application implements MiitHelper.AppIdsUpdater{
    public static final String TAG = "FFUtilsBase";

    /**
     * ffactivity begin
     */
    public static final String ACTIVITY_ACTION_FIRST_TRANSITION = ".first_transition_activity";
    public static final String ACTIVITY_ACTION_HOST = ".game_activity";
    public static final String ACTIVITY_ACTION_SECOND_TRANSITION = ".second_transition_activity";
    public static final String ACTIVITY_ACTION_SPLASH = ".splash_activity";
    /**
     * ffactivity end
     */

    private List<String> mBasicPermissions = new ArrayList<>();
    /**
     * Appends each given permission in order; duplicates are kept because the backing list is a
     * plain ArrayList.
     */
    protected void addBasicPermission(String... permission){
        mBasicPermissions.addAll(Arrays.asList(permission));
    }

    /**
     * Used for both the connect and the read timeout in initHttpUtils.
     */
    private static final long TIME_OUT = 60000;
    private static boolean sopportUmeng;
    /**
     * Stays empty until MiitHelper calls onIdsAvalid, and is reset to empty by onError.
     */
    private String devicesId = "";

    /*
     * 判断友盟SDK是否已经集成
     */
    static {
        try {
            // Runs once when the class loads; if the class is absent the flag stays false and
            // onCreateOnlyInMainProcess skips UMConfigure.init.
            Class.forName("com.umeng.commonsdk.UMConfigure");
            sopportUmeng = true;
        } catch (ClassNotFoundException e) {
        }
    }

    public String getDevicesId() {
        return devicesId;
    }

    public List<String> getBasicPermissions() {
        return mBasicPermissions;
    }

    private ApplicationInfo applicationInfo;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        new MultiDexApplicationDelegte().attachBaseContext(base);
    }

    /**
     * Filled in onCreate; if the package lookup fails it stays 0 and versionName stays null.
     */
    public long versionCode;
    public String versionName;

    public String currentChannel;


    public String getCurrentChannel() {
        return currentChannel;
    }


    private static final String GAME_MODULE_TAG = "game_module";
    @Override
    public void onCreate() {
        super.onCreate();

        // Registers this instance with the shared provider before initGameModule asks it for any
        // module.
        ModuleProvider.get().application = this;

        /*
         * 获取配置信息
         */
        try {
            // Cached for initGameModule; GET_META_DATA is needed so that metaData holds the
            // manifest entries read here and later.
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            currentChannel = applicationInfo.metaData.getString("FENVABEX_CHANNEL");

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        /*
         * 获取版本信息
         */
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            //版本号
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else versionCode = packageInfo.versionCode;
            //版本名
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }


        /*
         * 以下需要判断进程
         */
        if (getPackageName().equals(getAppProcessName()))
            onCreateOnlyInMainProcess();
    }

    /**
     * Called from onCreate only when the current process name equals the package name, so
     * secondary processes skip network, SDK and module setup. The order is fixed: HTTP client and
     * log tag first, then permissions and aspect meta-data, then Umeng, modules, tracking and the
     * device-id lookup.
     */
    public void onCreateOnlyInMainProcess() {
        initHttpUtils();
        initCommonModule();
        preSetPermissions();
        setMaxAspect();

        if (sopportUmeng) UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);


        initGameModule();

        /**
         * 移动端统计平台
         */
        FenvabexTracking.init(this);

        /**
         * OAID获取，GOOGLE_PLAY和AMAZON不需要获取
         */
        String channel = AppInfoUtils.getFenvabexChannel();
        // For example, a channel of AMAZON skips the lookup, so devicesId stays empty.
        if (!channel.equals("GOOGLE_PLAY") && !channel.equals("AMAZON")) {
            // The result arrives later through onIdsAvalid or onError on this object.
            new MiitHelper(this).getDeviceIds(this);
        }

    }



    private void initGameModule() {
        final ModuleProvider provider = ModuleProvider.get();
        // Each manifest meta-data entry whose value is the string game_module names a module by
        // its key; an entry named X with that value leads to provider.getGameModule(X).
        for (String metaKey : applicationInfo.metaData.keySet()) {
            final Object value = applicationInfo.metaData.get(metaKey);
            if ((value instanceof String) && GAME_MODULE_TAG.equals(value)) {
                provider.getGameModule(metaKey);
            }
        }

        // Sorting happens after every key is registered, so onApplicationCreate below runs in the
        // provider's sorted order rather than meta-data key order.
        provider.sortModulesMap();

        for (IModule module : provider.getGameModules()) {
            module.onApplicationCreate();
        }
    }

    @Override
    public void onIdsAvalid(String s) {
        this.devicesId = s;
    }

    @Override
    public void onError(int code, String message) {
        LogUtils.D("get devices error : code = " + code + ", message = " + message);
        this.devicesId = "";
    }

    private void initHttpUtils() {
        // Restricts the client to HTTP/1.1 and applies TIME_OUT to connect and read.
        HttpUtils.ClientBuilder builder = new HttpUtils.ClientBuilder()
                .connectTimeOut(TIME_OUT)
                .readTimeOut(TIME_OUT)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
        HttpUtils.initClient(builder);
    }


    private void initCommonModule() {
        LogUtils.getCONFIG().setLogTag(TAG);
    }

    private void preSetPermissions() {
        final String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        // Every channel except GOOGLEPLAY gets READ_PHONE_STATE, while every channel gets
        // WRITE_EXTERNAL_STORAGE.
        if (!channel.equals(LBChannel.Channel.GOOGLEPLAY.toString())) {
            addBasicPermission(Manifest.permission.READ_PHONE_STATE);
        }
        addBasicPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Finds this process's name by matching its pid among the running app processes; it returns
     * "unknown" when there is no ActivityManager or no entry matches, and onCreate then treats the
     * process as non-main.
     */
    private String getAppProcessName() {
        int pid = android.os.Process.myPid();

        ActivityManager manager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName;
                }
            }
        }

        return "unknown";
    }

    private void setMaxAspect() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.E("setMaxAspect error:" + e.getMessage());
        }

        if (applicationInfo == null) {
            throw new IllegalArgumentException(" get application info = null, has no meta data! ");
        }

        // Sets android.max_aspect to "2.4" in the returned metaData bundle; a failed lookup
        // instead throws IllegalArgumentException above.
        applicationInfo.metaData.putString("android.max_aspect", "2.4");
    }

}
