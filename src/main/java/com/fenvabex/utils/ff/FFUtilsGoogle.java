/*
 * Google Play platform layer for the game utilities. It answers platform and store name queries,
 * drives in-app billing through a shared BillingManager, and fetches an advertising id in the
 * background. It also initialises the AppLovin SDK with a consent flow and a MAX rewarded video.
 * Game requests arrive as Message ids in onHandleMessage or as query ids in
 * onHandleRetStringMessage, and unhandled cases fall to FFUtilsAbroad and then WJUtils. Billing
 * calls do nothing until registerIap creates the manager, and ad state exists only after the SDK
 * initialisation callback started in onActivityCreate.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvabex.utils.LogUtils;

import java.io.IOException;

import wj.utils.WJUtils;

public class FFUtilsGoogle extends FFUtilsAbroad {
    /**
     * Also passed as the event type when purchase validation data is sent to native code through
     * iapCppCallback.
     */
    public static final int _IAB_ACTION_PURCHASE     = 400001;
    private static final int _IAB_ACTION_FINISH       = 400002;
    private static final int _IAB_ACTION_REFRESH      = 400003;
    private static final int _IAB_ACTION_RETRY      = 400004;

    /**
     * The show id opens the AppLovin consent dialog; the can-show id reports whether the user was
     * classed as GDPR.
     */
    private static final int ACTION_UMP_SHOW      = 1310;
    private static final int ACTION_UMP_CAN_SHOW      = 1311;

    private LBMaxRewardedVideo rewardedVideo;

    /**
     * Implemented in native code. It receives a result flag, a payload string and the event type.
     */
    public static native void iapCppCallback(int success, String products,
                                             int eventType);

    /**
     * Static, so one billing manager is shared by all instances. It stays null until registerIap
     * runs.
     */
    private static BillingManager billingManager;
    /**
     * Set and read only through the static accessors in this class.
     */
    private static boolean        useExpansionFile = false;
    /**
     * Written from the background thread in fetchAdvertisignId, and null until that thread assigns
     * it.
     */
    private static String advertisingId;
    /**
     * Set to true only in the AppLovin initialisation callback, so it reads false until the SDK
     * has finished initialising.
     */
    private boolean isGDPR = false;
    public FFUtilsGoogle() {
        LogUtils.D("Fashion Fantasy Util for Google Play");
    }

    public static void setUseExpansionFile(boolean use) {
        useExpansionFile = use;
    }

    @Override
    public void start(FFUtilsInterface ui) {
        super.start(ui);
    }

    /**
     * Reads a string from the application's manifest metadata. Returns an empty string when the
     * key is absent or the package lookup fails.
     */
    private String getMetaDataString(Activity activity, String name) {
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    @Override
    public String getStoreName() {
        return "google";
    }

    public static boolean isUseExpansionFile() {
        return useExpansionFile;
    }


    @Override
    public void registerIap() {
        // Creates the manager with the current activity and this object; billing messages only
        // take effect after this runs.
        billingManager = new BillingManager(WJUtils.activityObj, this);
    }

    // Expects "<productId>|||<developerPayload>"
    @Override
    protected void requestIap(String productIds) {
        if (null == FFUtilsGoogle.billingManager) {
            return;
        }
        // Worked example: "gem_pack|||abc" splits into productId "gem_pack" and payload "abc". The
        // pipes are escaped because split takes a regular expression. An empty product id skips
        // the purchase.
        String[] purchaseInfo = productIds.split("\\|\\|\\|");
        if (purchaseInfo.length > 0) {
            String productId   = purchaseInfo[0];
            String developerId = purchaseInfo[1];
            if (null != productId && 0 != productId.length()) {
                FFUtilsGoogle.billingManager.purchaseItem(productId, developerId);
            }
        }
    }

    protected void finishIapTransaction(String purchaseInfo) {
        if (null == FFUtilsGoogle.billingManager) {
            return;
        }
        FFUtilsGoogle.billingManager.finishTransaction(purchaseInfo);
    }



    protected void retryIapPurchase() {
        if (null == FFUtilsGoogle.billingManager) {
            return;
        }
        FFUtilsGoogle.billingManager.retryIapPurchase();
    }

    protected void requestServerValidation(String validateInfo) {
        // Hands the validation payload back to native code with a result flag of 0 and the
        // purchase event type.
        iapCppCallback(0, validateInfo, _IAB_ACTION_PURCHASE);
    }


    @Override
    public void unRegisterIap() {
        if (null != FFUtilsGoogle.billingManager) {
            FFUtilsGoogle.billingManager.destroy();
        }
    }

    // Falls back to ANDROID_ID when the advertising id is unavailable
    public void fetchAdvertisignId(){
        // Runs off the main thread because the advertising id lookup blocks. Its exceptions are
        // swallowed, so the ANDROID_ID fallback below takes over.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                            .getAdvertisingIdInfo(WJUtils.activityObj);
                    advertisingId = adInfo.getId();
                } catch (IOException | GooglePlayServicesRepairableException
                        | GooglePlayServicesNotAvailableException e) {

                }
                // Both a null id and an empty id trigger the fallback to ANDROID_ID.
                if (advertisingId == null || TextUtils.isEmpty(advertisingId)){
                    advertisingId = Settings.Secure.getString(WJUtils.activityObj.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
                    LogUtils.D("use setting advertisingId:"+advertisingId);
                }

            }
        };
        thread.start();
    }

    @Override
    public void extractObbFile() {

    }

    @Override
    public void registerNotification() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    protected boolean onHandleMessage(Message msg) {
        int msgId = msg.what;
        Bundle data = msg.getData();
        String strPara = data.getString("param");
        switch (msgId) {
            // Purchase, finish, retry and refresh each check for the billing manager, so they do
            // nothing before registerIap.
            case _IAB_ACTION_PURCHASE:
                requestIap(strPara);
                break;
            case _IAB_ACTION_FINISH:
                finishIapTransaction(strPara);
                break;
            case _IAB_ACTION_RETRY:
                retryIapPurchase();
                break;
            case _IAB_ACTION_REFRESH:
                if(null != FFUtilsGoogle.billingManager){
                    FFUtilsGoogle.billingManager.querySkuDetailsOnStart();
                }
                break;
            // Playback needs the rewarded ad created in initRewardVideo. Before SDK initialisation
            // completes, this case only logs a warning.
            case ACTION_VOID_ADCOLONY_PLAY_VIDEO:
                if (rewardedVideo != null) {
                    rewardedVideo.showRewardedAd();
                } else {
                    LogUtils.W("rewarded video is empty");
                }
                break;
            case ACTION_UMP_SHOW:
                LogUtils.D("ump show");
                showAppLovinConsentFlow();
                break;
            default:
                return super.onHandleMessage(msg);
        }
        return true;
    }
    private void showAppLovinConsentFlow() {
        // Shows the AppLovin consent dialog to an existing user. The listener only logs success or
        // the error, and nothing is reported back to the game.
        AppLovinSdk.getInstance(activityObj).getCmpService().showCmpForExistingUser(activityObj, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(final AppLovinCmpError error)
            {
                if ( error == null )
                {
                    LogUtils.D("The CMP alert was shown successfully.");
                }
                else
                {
                    LogUtils.D("The CMP alert was shown not successfully."+error.toString());
                }
            }
        });
    }

    @Override
    public String onHandleRetStringMessage(int msgId, String param) {
        switch (msgId) {
            case ACTION_UMP_CAN_SHOW:
                LogUtils.D("ump can show--->" + isGDPR);
                // Answers "1" for GDPR users and "0" otherwise, including before the SDK has
                // initialised.
                return !isGDPR ? "0" : "1";
            case _ACTION_RETSTR_GET_MOREGAME_ENABLED:
                // More-game is reported as disabled on this platform.
                return "0";
            case ACTION_RETSTR_ADCOLONY_IS_READY:
                if (rewardedVideo != null) {
                    // Returns "1" only when the rewarded ad exists and reports an ad ready.
                    return !rewardedVideo.isRewardedAdReady() ? "0" : "1";
                }
                return "0";
            default:
                return super.onHandleRetStringMessage(msgId, param);
        }
    }

    @Override
    protected void onActivityCreate() {
        // The id fetch starts first and runs in parallel with SDK setup.
        fetchAdvertisignId();
        AppLovinSdkInitializationConfiguration initConfig =
                AppLovinSdkInitializationConfiguration
                        .builder(getMetaDataString(activityObj, "APPLOVIN_SDK_KEY"),activityObj)
                        .setMediationProvider("max")
                        .build();

        // Terms and privacy flow settings are applied before initialize, so they are in place when
        // the SDK initialises.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(activityObj).getSettings();
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled( true );
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri( Uri.parse( "https://www.studio.example/privacy_policy.html" ) );
        AppLovinSdk.getInstance(activityObj).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                LogUtils.D("ump onSdkInitialized--->" + configuration.getConsentFlowUserGeography());
                // Only the GDPR geography sets the flag, and nothing clears it back to false.
                if (configuration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                    isGDPR = true;
                }

                // The rewarded ad is created only after initialisation, so video requests before
                // this point find none.
                initRewardVideo();
            }
        });
    }

    private void initRewardVideo() {
        String videoId = getMetaDataString(activityObj, "MAX_VIDEO_ID");
        // The video id is rejected when empty or equal to either literal compared here;
        // rewardedVideo then stays null.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.equals("****", videoId) && !TextUtils.equals("null", videoId)) {
            rewardedVideo = new LBMaxRewardedVideo(activityObj, videoId);
        } else {
            LogUtils.W("rewarded video is empty");
        }
    }

    @Override
    protected void onActivityResume() {}

    @Override
    protected void onActivityPause() {}

    @Override
    protected void onActivityStop() {}

    @Override
    protected void onActivityStart() {}

    @Override
    protected boolean canExitGame() {
        // Exiting is always allowed on this platform.
        return true;
    }

    /**
     * @return a more game url
     */
    @Override
    protected String getPlatformMoreGameUrl() {
        return "http://www.games.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

}
