/*
 * Stand-in for the AppLovin MAX SDK's rewarded ad (served as an AAR, and no ad network is
 * reached). It fills from a house ad: a load always succeeds, and showing a loaded ad reports
 * displayed, rewarded (the default amount, 0) and hidden, in that order. A shown ad is used up
 * until the next load. Callbacks come on the main looper, like the real SDK's.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd houseAd = new MaxAd() {
    };
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd() {
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(houseAd);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        final MaxReward reward = () -> 0;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onAdDisplayed(houseAd);
                listener.onUserRewarded(houseAd, reward);
                listener.onAdHidden(houseAd);
            }
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
