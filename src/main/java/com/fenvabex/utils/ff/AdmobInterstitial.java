/*
 * Keeps one AdMob interstitial loaded for the id given at construction and reports its open, close
 * and click events to the native side through WJUtils.call_cpp_back. isLoaded is cleared before
 * each request and set by onAdLoaded. show() displays the ad only when isLoaded is set; otherwise
 * it starts a new load and returns false. Closing an ad triggers an immediate reload, while a
 * failed load is retried after a growing delay. The isRewarded flag switches which callback codes
 * are sent, so it must be set before show().
 */
package com.fenvabex.utils.ff;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class AdmobInterstitial {
    private static final String ADMOB_INTERSTITIAL_KEY = "ADMOB_INTERSTITIAL_ID";
    private Context mActivity = null;

    // Admob 插屏广告请求
    private AdRequest request;

    // 广告代理
    private InterstitialAd interstitial;

    /** 是否成功加载 */
    private boolean isLoaded = false;

    // 自动重连需要的变量
    private int retryCount = 0;
    /**
     * retryCount is shared across failures and is reset only once it passes MAX_RETRY_COUNT.
     * retryHandler runs on the thread that built this object, so that thread needs a Looper.
     */
    private int MAX_RETRY_COUNT = 10;
    private Handler retryHandler = new Handler();
    private boolean isRewarded = false;

    /**
     *
     * Admob 插屏广告 回调事件
     *
     */
    private AdListener interstitialAdListener = new AdListener() {

        @Override
        public void onAdClosed() {
            LogUtils.D("Interstitial Closed.");
            // Code 55 matches AdmobRewardVideo's close code. In rewarded mode, onAdOpened also
            // sends 53, which AdmobRewardVideo sends only when a reward is earned.
            if (isRewarded){
                WJUtils.call_cpp_back(0, "", 55);
            } else {
                WJUtils.call_cpp_back(0, "", 120);
            }
            // Reloads right after closing so that a later show() can find an ad. isLoaded stays
            // false until that load finishes.
            load();
        }

        public void onAdFailedToLoad(int errorCode) {
            LogUtils.D("Interstitial Failed to Load. Error Code : " + errorCode);
            retryLoad();
        }

        public void onAdLeftApplication() {
            LogUtils.D("Interstitial Leave Application.");
        }

        @Override
        public void onAdOpened() {
            LogUtils.D("Interstitial Opened.");

            if (isRewarded){
                WJUtils.call_cpp_back(0, "", 54);
                WJUtils.call_cpp_back(1, "", 53);
            } else {
                WJUtils.call_cpp_back(0, "", 119);
            }
        }

        @Override
        public void onAdLoaded() {
            LogUtils.D("Interstitial Loaded.");
            isLoaded = true;
        }

        @Override
        public void onAdClicked() {
            LogUtils.D("Interstitial Clicked.");
            WJUtils.call_cpp_back(0, "2", 122);
        }

        @Override
        public void onAdImpression() {
            LogUtils.D("Interstitial Impression.");
        }
    };

    /**
     *
     * Constructor
     *
     */
    public AdmobInterstitial(Context activity, String id) {
        this.mActivity = activity;
        onCreate(id);
    }

    public boolean isRewarded() {
        return isRewarded;
    }

    public void setRewarded(boolean rewarded) {
        isRewarded = rewarded;
    }

    /**
     *
     * 插屏广告初始化函数
     *
     */
    private void onCreate(String interstitialId) {

        if (TextUtils.isEmpty(interstitialId) || TextUtils.equals("****", interstitialId)) {
            return;
        }

        request = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(mActivity);
        interstitial.setAdUnitId(interstitialId);
        interstitial.setAdListener(interstitialAdListener);

        this.load();
    }

    /**
     *
     * Admob 插屏广告 核心加载操作
     *
     */
    private void load() {              //加载 插屏
        // Cleared before each request, so show() waits for the new ad's onAdLoaded. With no ad
        // (an empty or "****" id, or after onDestroy) there is nothing to load.
        isLoaded = false;
        if (interstitial == null) {
            return;
        }
        interstitial.loadAd(request);
    }

    /**
     * 自动重连
     */
    private void retryLoad() {
        retryCount++;
        // Delays grow linearly: 5 s, 10 s, and so on up to 50 s on the tenth retry. The eleventh
        // failure resets the count without posting a retry, so the next failure starts a new
        // series at 5 s.
        if (retryCount > MAX_RETRY_COUNT) {
            retryCount = 0;
            return;
        }
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, 5000 * retryCount);
    }


    /**
     * 广告加载状态
     * @return 广告状态
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void onDestroy() {
        // A retry still waiting would load an ad that is gone.
        retryHandler.removeCallbacksAndMessages(null);
        interstitial = null;
    }

    /**
     * 显示插屏广告
     * @return 显示结果
     */
    public boolean show() {                 //当有插屏停留可展示

        // Both checks are needed, because after onDestroy the ad is null even if isLoaded was left
        // true.
        if (interstitial != null && isLoaded) {
            interstitial.show();
            return true;
        }

        // 没有缓存或者显示失败则先缓存
        this.load();

        // False means nothing was shown. The load started above lets a later call succeed once
        // onAdLoaded fires.
        return false;
    }
}
