/*
 * Wraps one MAX rewarded ad placement for the game: the constructor loads the first ad, and each
 * close or display failure loads the next one. A load failure starts the retry cycle of
 * AbstractRetryableAd, whose step onExecute loads again, and a successful load cancels that cycle.
 * Display, close, click and reward events go to native code as numbered messages through WJUtils.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class LBMaxRewardedVideo extends AbstractRetryableAd implements
		MaxRewardedAdListener, IGameRewardedAd {

	private Activity mActivity;
	private String scene;

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public LBMaxRewardedVideo(Activity act, String placementId) {
		scene = "";
		mActivity = act;
		rewardedVideo = MaxRewardedAd.getInstance(placementId, mActivity);
		rewardedVideo.setListener(this);
        rewardedVideo.loadAd();
	}	
	private MaxRewardedAd rewardedVideo;

	@Override
	public void onUserRewarded(MaxAd ad, MaxReward reward) {
		LogUtils.D("Rewarded Video Reward User : " + reward.getAmount());
		// Sent once for each reward callback, with value 1; the close message 55 arrives
		// separately.
		WJUtils.sendMessageToCpp(53, 1, "");
	}
	@Override
	public void onAdLoaded(MaxAd ad) {
		cancelRetry();
		LogUtils.D("Rewarded Video Loaded.");
	}
	@Override
	public void onAdDisplayed(MaxAd ad) {
		LogUtils.D("Rewarded Video Displayed");
		WJUtils.sendMessageToCpp(54,0,"");
	}
	@Override
	public void onAdHidden(MaxAd ad) {
		LogUtils.D("Rewarded Video Hidden");
		WJUtils.sendMessageToCpp(55,0,"");
		// A shown ad cannot be shown again, so the next one is loaded as soon as this one closes.
		rewardedVideo.loadAd();
	}
	@Override
	public void onAdClicked(MaxAd ad) {
		LogUtils.D("Rewarded Video Clicked.");
		WJUtils.sendMessageToCpp(122,0,"3");
	}
	@Override
	public void onAdLoadFailed(String adUnitId, MaxError error) {
		LogUtils.D("Rewarded Video Load Failed. Error Code - " + error.toString());
		startRetry();
	}

	@Override
	public void onAdDisplayFailed(MaxAd ad, MaxError error) {
		LogUtils.D("Rewarded Video Display Failed. Error Code - "+ error.toString());
		// Sends the same message as a normal close, so native code ends the ad flow the same way
		// whether the ad closed or never showed.
		WJUtils.sendMessageToCpp(55,0,"");
		rewardedVideo.loadAd();
	}

	@Override
	protected void onExecute() {
		LogUtils.D("video reload..");
		rewardedVideo.loadAd();
	}

	@Override
	public void doCacheCheck() {
		// Reloads only when no retry is pending or the retries are used up, and only if the ad is
		// not ready; cancelRetry runs first so that an older retry does not fire alongside this
		// load.
		if(!isRetryTaskRunning() || isReachMaxRetryTime()) {
			if (rewardedVideo != null && !rewardedVideo.isReady()) {
				cancelRetry();
                rewardedVideo.loadAd();
			}
		}
	}
	@Override
	public void showRewardedAd() {		
		if (rewardedVideo.isReady()) {
			LogUtils.D("Show Rewarded Video.");
			rewardedVideo.showAd();
		} else {
			// Nothing is sent to native code here, so a caller waiting for the display or close
			// message gets none.
			LogUtils.D("Rewarded Video Not Ready.");
		}

	}


	@Override
	public boolean isRewardedAdReady() {
		return rewardedVideo != null && rewardedVideo.isReady();
	}

	@Override
	public void destroyRewardedAd() {
		if (rewardedVideo != null) {
			rewardedVideo.destroy();
		}
	}
}
