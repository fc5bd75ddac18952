/*
 * Builds an AdMob banner inside its own RelativeLayout, starts loading it at construction, and
 * later places that container in WJUtils' absolute layout at the top or bottom. Two flags are
 * shared with the ad listener: bannerVisible records that showBanner was requested, and
 * bannerDisplayed records that an ad has loaded, so a load that finishes after showBanner makes
 * the container visible. When the banner id is empty or "****", no view or container is made, and
 * the show, hide, remove and query methods return early. After removeBanner the container is null,
 * so showBanner does nothing.
 */
package com.fenvabex.utils.ff;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 *
 * Admob Banner 类
 *
 */

public class AdmobBanner extends AdListener {
    private static final String ADMOB_BANNER_KEY = "ADMOB_BANNER_ID";
    /**
     * These are the accepted values of the third field of showBanner's pos string. Any other
     * number is passed on unchanged as the RelativeLayout rule verb.
     */
    private static final int AD_POS_Y_TOP = -1;
    private static final int AD_POS_Y_BOTTOM = -2;

    // 广告代理变量
    private AdView bannerView = null;
    private RelativeLayout bannerViewContainer = null;
    private Context mActivity = null;

    // Admob Banner 广告请求
    private AdRequest request;

    // flag
    private boolean bannerDisplayed = false;
    private boolean bannerVisible = false;

    /**
     *
     * Admob Banner 广告事件回调
     */
    private AdListener bannerAdListener = new AdListener() {
        public void onAdFailedToLoad(int errorCode) {
            // Logs only. A failed banner is not reloaded here.
            LogUtils.D("Banner Failed to Load. Error Code : " + errorCode);
        }

        public void onAdLeftApplication() {
            LogUtils.D("Banner Leave Application.");
        }

        @Override
        public void onAdOpened() {
            LogUtils.D("Banner Opened.");
        }

        @Override
        public void onAdLoaded() {
            LogUtils.D("Banner Loaded.");

            // After removeBanner the container is null, so a load that completes late changes
            // nothing.
            if (bannerViewContainer == null) {
                return;
            }

            // Marks an ad as loaded. The container is shown only if bannerVisible is set, so a
            // hideBanner call in between keeps it hidden.
            bannerDisplayed = true;

            if (bannerVisible) {
                bannerViewContainer.setVisibility(View.VISIBLE);
                bannerViewContainer.requestLayout();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtils.D("Banner Clicked.");
            // Reports the click to the native side. The interstitial sends the same code 122, but
            // with "2" instead of "1".
            WJUtils.call_cpp_back(0, "1", 122);
        }

        @Override
        public void onAdImpression() {
            LogUtils.D("Banner Impression.");
        }

        @Override
        public void onAdClosed() {

        }
    };

    /**
     *
     * Constructor. 广告类构造函数
     * @param activity 广告在特定的Activity中申请，广告也在此Activity中进行操作
     *
     */
    public AdmobBanner(Context activity) {
        this.mActivity = activity;
        onCreate();
    }

    /**
     *
     * Admob Banner初始化函数
     *
     */
    private void onCreate() {

        // The ad unit id and the AdView's activity come from static state. The constructor
        // argument is used only for the container.
        String bannerId = AdIds.ADMOB_BANNER_ID;
        if (TextUtils.isEmpty(bannerId) || TextUtils.equals("****", bannerId)) {
            return;
        }

        bannerView = new AdView(WJUtils.getInstance().getActivity());
        bannerView.setAdUnitId(AdIds.ADMOB_BANNER_ID);

        // The size chosen here must match the pixel size showBanner gives the container: 728x90 dp
        // for LEADERBOARD on tablets and 320x50 dp for BANNER otherwise.
        if (isTabletDevice()) {
            bannerView.setAdSize(AdSize.LEADERBOARD);
        } else {
            bannerView.setAdSize(AdSize.BANNER);
        }
        bannerView.setAdListener(bannerAdListener);

        bannerViewContainer = new RelativeLayout(this.mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerViewContainer.addView(bannerView, params);
        Bundle extras = new Bundle();
        // The PG content cap and the child-directed tag apply to every load, because this one
        // request is reused by load().
        extras.putString("max_ad_content_rating", "PG");

        request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .tagForChildDirectedTreatment(true)
                        .build();

        // Loading starts before any showBanner call, while the container has no parent yet;
        // showBanner attaches it later.
        this.load();
        LogUtils.D("Start Caching Banner. Admob Banner ID : " + AdIds.ADMOB_BANNER_ID);
    }

    /**
     * 隐藏banner
     */
    public void hideBanner() {
        if (bannerViewContainer == null) {
            return;
        }
        // Only the container is hidden. The loaded ad stays in the AdView, and bannerDisplayed
        // keeps its value.
        bannerViewContainer.setVisibility(View.GONE);
        bannerVisible = false;
    }

    /**
     * 移除banner
     */
    public void removeBanner() {
        LogUtils.E("Remove Banner");
        if (bannerViewContainer != null) {
            // Hides first so that bannerVisible is cleared, then detaches the container from
            // WJUtils' layout before destroying the AdView.
            hideBanner();
            WJUtils.getInstance().getAbsLayout().removeView(bannerViewContainer);

            if (bannerView != null) {
                bannerView.destroy();
            }

            bannerView = null;
            bannerViewContainer = null;
        }
    }

    /**
     * 显示banner
     * @param pos banner的位置
     */
    public void showBanner(String pos) {
        if (bannerViewContainer == null) {
            return;
        }

        if (bannerView == null) {
            return;
        }

        bannerVisible = true;
        LogUtils.D("Show Banner.");
        // pos is a comma-separated string whose third field (index 2) gives the vertical position.
        // Fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException. For example, "0,0,-2" gives y = -2, which is mapped below to
        // ALIGN_PARENT_BOTTOM.
        String[] arr = pos.split(",");
        int y = Integer.parseInt(arr[2]);
        int width;
        int height;
        if (isTabletDevice()) {
            width = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 728);
            height = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 90);
        } else {
            width = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 320);
            height = WJUtils.dip2px(WJUtils.getInstance().getActivity(), 50);
        }

        switch (y) {
            case AD_POS_Y_TOP:
                y = RelativeLayout.ALIGN_PARENT_TOP;
                break;
            case AD_POS_Y_BOTTOM:
                y = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;
            default:
                break;
        }

        if (bannerViewContainer == null) {
            bannerViewContainer = new RelativeLayout(WJUtils.getInstance().getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerViewContainer.addView(bannerView, params);
        }

        // Attaches the container on the first call, or again if something has removed it. Repeated
        // calls only replace the layout params.
        if (bannerViewContainer.getParent() == null) {
            WJUtils.getInstance().getAbsLayout().addView(bannerViewContainer);
        }

        // The params are rebuilt on each call, using the fixed ad size in pixels, horizontal
        // centring and the vertical rule held in y.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(y);

        bannerViewContainer.setLayoutParams(layoutParams);
        bannerViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 是否显示了banner
     * @return
     */
    public boolean isBannerVisible() {
        // Reflects only the container's visibility, so this can be true before any ad has loaded.
        // isBannerDisplayed also requires a loaded ad.
        if (bannerViewContainer == null) {
            return false;
        }
        return bannerViewContainer != null && bannerViewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 广告是否加载成功
     */
    public boolean isBannerDisplayed() {
        if (bannerViewContainer == null)
            return false;

		return bannerDisplayed && bannerViewContainer != null &&
                bannerViewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     *
     * Admob Banner 核心加载操作
     *
     */
    public void load() {
        // Reuses the request built in onCreate; each call fetches a fresh ad into the same AdView.
        bannerView.loadAd(request);
    }


    /**
     *
     * 当前设备是否平板型号
     *
     */
    public static boolean isTabletDevice() {
        // The diagonal is computed in inches as pixel size divided by densityDpi. For example,
        // 1200x1920 px at 240 dpi gives 5 by 8 inches and a diagonal of about 9.43, which reaches
        // the 7.0 threshold for a tablet. Above JELLY_BEAN, getRealMetrics includes the system
        // bars; older versions use getMetrics.
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            WJUtils.getInstance().getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        } else {
            WJUtils.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }

        double screenDiagonal = Math.sqrt((dm.widthPixels / (dm.densityDpi * 1.0)) * (dm.widthPixels / (dm.densityDpi * 1.0)) + ((dm.heightPixels / (dm.densityDpi * 1.0)) * (dm.heightPixels / (dm.densityDpi * 1.0))));

        return screenDiagonal >= 7.0;
    }

    public void onDestroy() {
        // Unlike removeBanner, this destroys the AdView but leaves the container attached and both
        // fields set.
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
