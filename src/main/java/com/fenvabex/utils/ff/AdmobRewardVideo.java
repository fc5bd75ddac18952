/*
 * Loads an AdMob rewarded ad for a fixed unit id as soon as the object is built, with the class
 * itself acting as the load callback. onAdLoaded stores the ad and sets isLoaded, and
 * onAdFailedToLoad clears both. show() plays the stored ad with rewardedVideoListener, which sends
 * code 53 when the reward is earned and 55 on close, then reloads. If no ad is stored, show()
 * starts a load and returns false.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class AdmobRewardVideo extends RewardedAdLoadCallback {
    // 广告代理

    private RewardedAd mRewardAd;
    private AdRequest request;

    private Activity mActivity = null;
    private String mVideoId;
    /** 是否成功加载 */
    private boolean isLoaded = false;

    // 自动重连需要的变量
    private int retryCount = 0;
    private int MAX_RETRY_COUNT = 10;
    /**
     * The retry scheme matches AdmobInterstitial: the delay is 5 s times the attempt number, for
     * up to ten attempts per series.
     */
    private Handler retryHandler = new Handler();

    /**
     *
     * Admob 视频广告 回调事件
     *
     */
    private RewardedAdCallback rewardedVideoListener = new RewardedAdCallback(){

        public void onUserEarnedReward(RewardItem reward) {
            LogUtils.D("Rewarded Video Reward User.");
            WJUtils.call_cpp_back(1, "", 53);
        }

        public void onRewardedAdOpened() {
            LogUtils.D("Rewarded Video Opened.");
        }


        public void onRewardedAdClosed() {
            LogUtils.D("Rewarded Video Closed.");
            WJUtils.call_cpp_back(0, "", 55);
            load();
        }

        public void onRewardedAdFailedToShow(AdError adError) {
            LogUtils.D("Rewarded Video Failed to Load. Error Code : " + adError.toString());
            // A failure to show schedules a delayed reload through retryLoad.
            retryLoad();
        }
    };

    /**
     *
     * Constructor. 广告类构造函数
     * @param activity 广告在特定的Activity中申请，广告也在此Activity中进行操作
     * @param videoId 广告位ID
     *
     */
    public AdmobRewardVideo(Activity activity, String videoId) {
        this.mActivity = activity;
        this.mVideoId = videoId;
        request = new AdRequest.Builder().build();
        this.load();
    }

    /**
     *
     * Admob 视频广告 核心加载操作
     *
     */
    private void load() {
        // Cleared before every request so that show() ignores the previous ad while its
        // replacement loads. mRewardAd itself changes only when a load callback arrives.
        isLoaded = false;
        RewardedAd.load(mActivity, mVideoId,
                request, this);
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        isLoaded = true;
        // The stored ad is used for one show; onRewardedAdClosed then starts the load that
        // replaces it.
        mRewardAd = rewardedAd;
        LogUtils.D("reward ad load success");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        isLoaded = false;
        mRewardAd = null;
        LogUtils.D("reward ad load failed:" + loadAdError.toString());
    }


    /**
     *
     * 绑定并正式显示广告
     *
     */
    public boolean show() {

        // Requires both a stored ad and the flag, so an ad cleared by a failed load, or one whose
        // reload is pending, is never shown.
        if (mRewardAd != null && isLoaded) {              //有缓存
            mRewardAd.show(mActivity, rewardedVideoListener);
            return true;
        }

        this.load();                         //没有缓存就缓存起来

        return false;
    }


    /**
     * 自动重连
     */
    private void retryLoad() {
        retryCount++;

        // For example, the third retry waits 15 000 ms. Once the count passes ten, it resets to 0
        // and no retry is posted.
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
}
