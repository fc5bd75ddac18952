/*
 * Drives the ad objects of one host activity. onCreate loads the remote parameters or a subclass
 * default, stops if ads are switched off, splits the source priority strings, and has subclasses
 * fill the lifecycle list in banner, interstitial, rewarded order before creating each entry.
 * Later lifecycle calls and param() are forwarded to every entry, and each of them first checks
 * isDisabled.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;

import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告源对象执行函数
 */

public abstract class BaseExecutor implements IExecutor, IAdsLifeCycle {

    /**
     * 全局唯一的API广告 ID
     */
    protected static final String API = "API";

    /**
     * 全局唯一的Native广告 ID
     */
    protected static final String NATIVE = "NATIVE";

    /**
     * 全局唯一的SDK广告 ID
     */
    protected static final String SDK = "SDK";

    /**
     * split() takes a regex, so the pipe is escaped to match a literal "|".
     */
    private static final String SEP = "\\|";

    protected Activity mHostActivity;
    protected AdParamInfo adManager;

    protected String[] bannerPriority;
    protected String[] interPriority;
    protected String[] rewardPriority;

    protected abstract void createBanner(List lifeCycles);

    protected abstract void createInter(List lifeCycles);

    protected abstract void createRewarded(List lifeCycles);

    protected abstract AdParamInfo buildDefaultParam();

    /**
     * Filled only by the create methods during onCreate. If ads are disabled it stays empty, and
     * every forward reaches nobody.
     */
    private List<IAdsLifeCycle> lifeCycles = new ArrayList<>();


    public BaseExecutor(Activity hostActivity) {
        this.mHostActivity = hostActivity;

    }

    /**
     * 返回广告开关标志
     */
    protected boolean isDisabled() {
        // With no parameters yet, as before onCreate, this reports enabled.
        if (adManager != null) {
            return !adManager.getSdkManageInfo().isIfAdOpen();
        }
        return false;
    }

    @Override
    public void onCreate() {
        //没有远程参数时使用默认参数
        adManager = AdManager.getAdParams();
        if (adManager == null) {
            adManager = buildDefaultParam();
        }
        if (isDisabled()) {
            LogUtils.W("ad is disable.");
            return;
        }
        // Priorities are "|"-separated, e.g. "A|B" gives ["A", "B"]. A missing string leaves only
        // its own array null, and the create methods still run and must handle null.
        try {
            String strBan = adManager.getChannelManageInfo().getBanOriginPriority();
            String strInter = adManager.getChannelManageInfo().getInterOriginPriority();
            String strVideo = adManager.getChannelManageInfo().getGetFreeOriginPriority();
            //广告源优先级，以 | 分隔
            bannerPriority = strBan == null ? null : strBan.split(SEP);
            interPriority = strInter == null ? null : strInter.split(SEP);
            rewardPriority = strVideo == null ? null : strVideo.split(SEP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        createBanner(lifeCycles);
        createInter(lifeCycles);
        createRewarded(lifeCycles);
        //初始化执行
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            // Entries are created in insertion order. Unlike the other forwards, this loop does
            // not skip null entries.
            lifeCycle.onCreate();
        }
    }

    @Override
    public void param(String param) {
        if (isDisabled()) return;
        //动作配置分发
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            // Only BaseAdsImp entries receive the action parameter; other lifecycle objects are
            // passed over.
            if (lifeCycle instanceof BaseAdsImp) {
                ((BaseAdsImp) lifeCycle).param(param);
            }
        }
    }

    @Override
    public void onStart() {
        if (isDisabled()) return;
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        if (isDisabled()) return;
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        if (isDisabled()) return;
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        if (isDisabled()) return;
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        // When ads are disabled, no entry is destroyed, just as none was created.
        if (isDisabled()) return;
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onDestroy();
            }
        }
    }


}
