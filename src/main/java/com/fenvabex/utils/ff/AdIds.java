/*
 * ADMOB_APP_ID is a meta-data key name, while the other four fields hold the values of their keys.
 * Those values are read once, when the class is first initialized.
 */
package com.fenvabex.utils.ff;

import com.fenvabex.utils.MetaDataUtils;

public class AdIds {
    public static final String ADMOB_APP_ID = "com.google.android.gms.ads.APPLICATION_ID";
    public static final String ADMOB_BANNER_ID = MetaDataUtils.getStringValue("ADMOB_BANNER_ID");
    public static final String ADMOB_INTERSTITIAL_ID = MetaDataUtils.getStringValue("ADMOB_INTERSTITIAL_ID");
    public static final String ADMOB_REWARDED_VIDEO_ID = MetaDataUtils.getStringValue("ADMOB_REWARDED_VIDEO_ID");
    public static final String ADMOB_REWARDED_INTERSTITIAL_ID = MetaDataUtils.getStringValue("ADMOB_REWARDED_INTERSTITIAL_ID");
}
