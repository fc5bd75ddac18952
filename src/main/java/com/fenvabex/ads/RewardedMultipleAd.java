/*
 * Rewarded counterpart of the interstitial aggregate. Sources are keyed by type and tried in the
 * "|"-separated priority order from the rules, or limited to the SDK_VIDEO entry when the rules
 * say video only. No cooldown or play limit is checked here.
 */
package com.fenvabex.ads;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.RewardedAdRulesBean;
import com.fenvabex.utils.ToastUtils;
import com.fenvabex.utils.ff.base.R;

public class RewardedMultipleAd extends BaseMultipleAd<IGameRewardedAd> implements IGameRewardedAd {
    private RewardedAdRulesBean mRewardedAdRulesBean;
    // 广告源优先级顺序
    private String[] mPriorityArray;


    public RewardedMultipleAd() {
        mRewardedAdRulesBean = AdManager.get().getRewardedAdRules();
        mPriorityArray = mRewardedAdRulesBean.getRewardedPriority().split("\\|");
    }

    @Override
    public void showRewardedAd() {
        if (mRewardedAdRulesBean.isRewardedVideoOnly()) {
            // 检查视频激励广告是否准备好，并且是否能播
            IGameRewardedAd rewardedAd = mMultipleAdContainer.get(InterstitialMultipleAd.SDK_VIDEO);
            // With no SDK_VIDEO entry, nothing is shown and no toast appears. An entry that exists
            // but is not ready gets a cache check and the error toast.
            if (rewardedAd != null) {
                if (rewardedAd.isRewardedAdReady()) {
                    rewardedAd.showRewardedAd();
                } else {
                    rewardedAd.doCacheCheck();
                    ToastUtils.show(R.string.notify_rewarded_video_error);
                }
            }

        } else {
            for (String adType : mPriorityArray) {
                IGameRewardedAd rewardedAd = mMultipleAdContainer.get(adType);
                if (rewardedAd != null) {
                    if (rewardedAd.isRewardedAdReady()) {
                        rewardedAd.showRewardedAd();
                        return;
                    } else {
                        // Each listed source that exists but is not ready gets a cache check and
                        // its own error toast before the loop moves on, so a later ready source
                        // can still play after a toast.
                        rewardedAd.doCacheCheck();
                        ToastUtils.show(R.string.notify_rewarded_video_error);
                    }
                }
            }
        }

    }

    @Override
    public void doCacheCheck() {
        for (String adType : mMultipleAdContainer.keySet()) {
            IGameRewardedAd rewardedAd = mMultipleAdContainer.get(adType);
            if (rewardedAd != null) {
                rewardedAd.doCacheCheck();
            }
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        // Readiness ignores both the priority list and the video-only flag: any ready child makes
        // this true, and unready children met on the way are asked to cache.
        for (String adType : mMultipleAdContainer.keySet()) {
            IGameRewardedAd rewardedAd = mMultipleAdContainer.get(adType);
            if (rewardedAd != null) {
                if (rewardedAd.isRewardedAdReady()) {
                    return true;
                } else {
                    rewardedAd.doCacheCheck();
                }
            }
        }
        return false;
    }

    @Override
    public void destroyRewardedAd() {
        for (String adType : mMultipleAdContainer.keySet()) {
            IGameRewardedAd rewardedAd = mMultipleAdContainer.get(adType);
            if (rewardedAd != null) {
                rewardedAd.destroyRewardedAd();
            }
        }
    }
}
