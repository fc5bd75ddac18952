package com.fenvabex.ads;

/**
 * A rewarded ad as the game bridge drives it.
 */
public interface IGameRewardedAd {
    void showRewardedAd();

    boolean isRewardedAdReady();

    void destroyRewardedAd();

    void doCacheCheck();
}
