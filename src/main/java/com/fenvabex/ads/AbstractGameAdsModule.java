/*
 * Turns numeric action codes from the native game side into banner, interstitial and rewarded ad
 * calls that subclasses implement, while its lifecycle callbacks do nothing. A query with action
 * 136 sets isNewAdApi for the rest of the object's life, which switches action 51 from an
 * interstitial of type 5 to a rewarded ad. An interstitial request must pass a first-show delay,
 * then the promotional interstitial, then the purchase rule, before the monetized one is shown.
 */
package com.fenvabex.ads;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.modules.IModule;
import com.fenvabex.utils.LogUtils;

public abstract class AbstractGameAdsModule implements IModule {
    private boolean isNewAdApi;

    /**
     * Captured when the module object is constructed; firstShowRestricted measures the first-show
     * interval from this moment.
     */
    private final long launchTime = System.currentTimeMillis();

    protected abstract void showMonetizeInterstitial(int type);

    protected abstract boolean showPromoteInterstitial(int type);

    protected abstract boolean isInterstitialReady();

    protected abstract void showBanner(String type);

    protected abstract void hideBanner();

    protected abstract boolean bannerIsShown();

    protected abstract String getBannerSize();

    protected abstract void showRewardedAd();

    protected abstract boolean isRewardedAdReady();

    protected void showInterstitial(int type) {
        // The promotional interstitial is tried before the purchase rule, so it can still appear
        // when purchases have disabled interstitials.
        if (firstShowRestricted()) {
            LogUtils.D("Interstitial show restricted. (first show restricted)");
            return;
        }
        if (showPromoteInterstitial(type)) { return; }
        if (PurchaseRule.getInstance().isDisableInterstitial()) { return; }
        showMonetizeInterstitial(type);
    }

    private boolean firstShowRestricted() {
        int value = AdManager.get().getInterstitialRules().getInterFirstShowInterval();
        long elapsedMs = System.currentTimeMillis() - launchTime;
        // The rule value is compared directly with elapsed milliseconds. With an interval of
        // 30000, a trigger 12,000 ms after construction is blocked and one at 31,000 ms goes
        // through.
        return elapsedMs < value;
    }

    protected void hideFeedListAd() {
    }

    protected void showFeedListAd(String feedElements) {}

    protected void removeAllAds() {
        hideBanner();
    }

    @Override
    public void onApplicationCreate() {

    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onReceiveCppMessage(int action, String args) {
        switch (action) {
            case 12:
                // The purchase rule blocks only the banner-show action; hiding and removal still
                // run.
                if (PurchaseRule.getInstance().isDisableBanner()) { return; }
                showBanner(args);
                break;
            case 13:
                hideBanner();
                break;
            case 35:
                removeAllAds();
                break;
            case 51:
                if (isNewAdApi) {
                    if (PurchaseRule.getInstance().isDisableRewardedAd()) { return; }
                    showRewardedAd();
                } else {
                    showInterstitial(5);
                }
                break;
            case 31:
            case 135:
                showInterstitial(getTriggerCompatible(args));
                break;
            default:
                break;
        }
    }

    /**
     * Maps trigger strings "1", "2" and "3" to interstitial types 0, 2 and 5. Any other value,
     * including null or empty, yields -1, which is still passed to showInterstitial.
     */
    private int getTriggerCompatible(String args) {
        int result = -1;
        if (!TextUtils.isEmpty(args)) {
            switch (args) {
                case "1":
                    result = 0;
                    break;
                case "2":
                    result = 2;
                    break;
                case "3":
                    result = 5;
                    break;
            }
        }
        return result;
    }

    public boolean isNewAdApi() { return isNewAdApi; }

    @Override
    public String onReceiveCppMessageAndReturn(int action, String args) {
        switch (action) {
            case 36:
            case 57:
                // Banner queries answer "Y"/"N", readiness queries answer "1"/"0", and unknown
                // actions fall through to null.
                return bannerIsShown() ? "Y" : "N";
            case 52:
                return isRewardedAdReady() ? "1" : "0";
            case 102:
                return getBannerSize();
            case 118:
                return isInterstitialReady() ? "1" : "0";
            case 136:
                // This query has a side effect: from now on, action 51 shows a rewarded ad instead
                // of an interstitial.
                isNewAdApi = true;
                return "Y";
            default:
                break;
        }
        return null;
    }
}
