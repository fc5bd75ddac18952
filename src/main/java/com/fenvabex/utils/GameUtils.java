/*
 * Game-side helpers: starting the game's AppActivity, hiding the navigation bar, reporting whether
 * the UnityPlayer class is present, and opening links. openUrl() routes a link to an in-app
 * WebDialogFragment, a store or a browser; store links go to openAppMarket(), which picks a store
 * package from the FENVABEX_CHANNEL meta-data and sends an ACTION_VIEW intent to it. Every intent
 * outside startAppActivity carries FLAG_ACTIVITY_NEW_TASK, so a non-Activity Context can start it.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.fenvabex.dialog.WebDialogFragment;

/**
 * Describe：当前游戏的一些常用处理
 */
public final class GameUtils {

    /**
     * Set once at class load from whether UnityPlayer can be loaded, and not changed afterwards.
     */
    private static boolean UNITY_GAME = false;

    static {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            UNITY_GAME = true;
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * 启动游戏主Activity
     */
    public static void startAppActivity(Activity context) {
        Intent intent = new Intent();
        // Targets the activity by class name in the app's own package, so it must be declared in
        // this app's manifest.
        intent.setClassName(context.getPackageName(), "com.fenvabex.AppActivity");
        context.startActivity(intent);
    }

    /**
     * 隐藏虚拟按键
     *
     * @param window 当前窗口
     */
    public static void hideWindowNavigationBar(Window window) {
        if (window == null) return;
        // Immersive-sticky mode needs Android 4.4, so older releases are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Sticky immersive mode lets a swipe show the bars briefly before they hide again;
        // LAYOUT_STABLE and LAYOUT_FULLSCREEN keep the layout from resizing when they appear.
        window.getDecorView().setSystemUiVisibility(0
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 判断游戏是否属于Unity游戏
     */
    public static boolean isUnityGame() {
        return UNITY_GAME;
    }

    /**
     * 打开市场 用正常浏览器打开,比如更新
     */
    public static void openUrl(final Activity activity, String marketUrl) {
        // A url containing "|||" is split and only the part before it is shown in the in-app
        // dialog with an empty title, e.g. "a|||b" opens "a".
        String[] strArr = marketUrl.split("\\|\\|\\|");
        //统一打开浏览器内部界面
        if (strArr.length > 1) {
            openInInnerWindow(activity, "", strArr[0]);
            return;
        }
        try {
            if (marketUrl.startsWith("appmarket")) {
                // replace() rewrites every "appmarket" occurrence, after which the link is handled
                // as a "market" one.
                marketUrl = marketUrl.replace("appmarket", "market");
            }
            if (marketUrl.startsWith("market")) {
                openAppMarket(activity, marketUrl);
            } else {
                openWebUrl(activity, marketUrl);
            }
        } catch (ActivityNotFoundException exception) {
            LogUtils.E("exception ："+exception.toString());
        }

    }

    //应用内部弹窗展现html
    private static void openInInnerWindow(Activity context, String title, String url) {
        // Uses the Activity's framework FragmentManager.
        WebDialogFragment.show(context.getFragmentManager(), title, url);
    }

    /**
     * 打开官网 用正常浏览器打开 不要打开游戏市场
     *
     * @param activity 上下文activity
     * @param url      web url
     */
    public static void openWebUrl(final Context activity, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // NEW_TASK lets a non-Activity Context start the intent; a missing browser is logged
            // instead of thrown.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        } catch (ActivityNotFoundException exception) {
            LogUtils.E("exception ："+exception.toString());
        }
    }

    /**
     * 打开游戏市场  要打开游戏市场的使用这个
     * 各商店都将url打开改为全局使用 VIEW action
     *
     * @param activity activity
     * @param url      market url
     * @throws ActivityNotFoundException throw ActivityNotFoundException
     */
    public static void openAppMarket(final Context activity, String url) throws ActivityNotFoundException {
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        // Channels not listed go to an intent with no package; a null meta-data value makes the
        // switch throw NullPointerException.
        switch (channel) {
            case "XIAOMI":
                toXiaomiAppStore(activity, url);
                break;
            case "VIVO":
                toVivoAppStore(activity, url);
                break;
            case "OPPO":
            case "OPPO_APP":
                toOppoAppStore(activity, url);
                break;
            case "HUAWEI":
            case "HUAWEI_GAME":
                toHuaweiAppStore(activity, url);
                break;
            default:
                toDefaultAppStore(activity, url);
                break;
        }
    }

    private static void toHuaweiAppStore(Context activity, String marketUrl) throws ActivityNotFoundException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Pinning the package makes startActivity throw ActivityNotFoundException when that store
        // is absent; openAppMarket passes it on to its caller.
        i.setPackage("com.huawei.appmarket");
        i.setData(Uri.parse(marketUrl));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * vivo 打开商店的逻辑 直接通过包名打开商店
     *
     * @param activity     上下文
     * @param marketUrl    商店链接
     */
    private static void toVivoAppStore(Context activity, String marketUrl) throws ActivityNotFoundException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setPackage("com.bbk.appstore");
        i.setData(Uri.parse(marketUrl));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Oppo 打开商店的逻辑
     */
    private static void toOppoAppStore(Context activity, String url) throws ActivityNotFoundException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String marketUrl = url + "&caller=" + activity.getPackageName();
        String packageName = "com.heytap.market";
        try {
            // The first store package is preferred; if it is not installed the second name is
            // used, and startActivity throws if that one is missing too.
            activity.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            //如果没有heytap商店
            packageName = "com.oppo.market";
        }
        i.setPackage(packageName);
        i.setData(Uri.parse(marketUrl));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * 打开小米商店
     *
     * @param activity     上下文
     * @param marketUrl    商店链接
     * @throws ActivityNotFoundException
     */
    private static void toXiaomiAppStore(Context activity, String marketUrl) throws ActivityNotFoundException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setPackage("com.xiaomi.market");
        i.setData(Uri.parse(marketUrl));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * 打开默认的商店 不指定商店包名
     */
    private static void toDefaultAppStore(Context activity, String marketUrl) throws ActivityNotFoundException {
        // With no package set, the system picks any app that handles the url's scheme, or throws
        // ActivityNotFoundException if none does.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(marketUrl));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    //发送消息给第三方游戏(空实现)
    public static void sendMessageToThirdApp() {
    }
}
