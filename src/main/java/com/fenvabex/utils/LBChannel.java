/*
 * Reads the FENVABEX_CHANNEL meta-data value and checks it against the Channel enum, whose
 * constants each carry the exact string that is accepted. getAppChannel returns the value only
 * when isLegalChannel finds an enum string equal to it. Otherwise it shows a configuration dialog
 * through WJUtils and returns an empty string.
 */
package com.fenvabex.utils;

import wj.utils.WJUtils;

public class LBChannel {
    private static final String CHANNEL_KEY = "FENVABEX_CHANNEL";

    /**
     * Each constant's string is the exact value expected in the FENVABEX_CHANNEL meta-data. It may
     * differ from the constant name: GOOGLEPLAY expects "GOOGLE_PLAY".
     */
    public enum Channel {
        GOOGLEPLAY("GOOGLE_PLAY"),
        AMAZON("AMAZON"),
        M360("M360"),
        BAIDU("BAIDU"),
        TENCENT("TENCENT"),
        XIAOMI("XIAOMI"),
        ALI("ALI"),
        HIAPP("HIAPP"),
        HUAWEI("HUAWEI"),
        HUAWEI_GAME("HUAWEI_GAME"),
        OPPO_APP("OPPO_APP"),
        TOUTIAO("TOUTIAO"),

        OPPO("OPPO"),
        VIVO("VIVO"),
        MEIZU("MEIZU"),
        GIONEE("GIONEE"),
        LENOVO("LENOVO"),
        COOLPAD("COOLPAD"),
        SAMSUNG("SAMSUNG"),

        M4399("M4399"),
        SOGOU("SOGOU"),
        IQIYI("IQIYI"),
        YUNOS("YUNOS"),
        AIYOUXI("AIYOUXI"),
        ANZHI("ANZHI"),
        YINGYONGHUI("YINGYONGHUI"),
        DANGLE("DANGLE"),
        MIGU("MIGU"),
        WANDOUJIA("WANDOUJIA"),
        AUDIT("AUDIT"),
        OPPO_INDIA("OPPO_INDIA"),
        YOUTOU("YOUTOU"),
        TAPTAP("TAPTAP"),
        XYX233("XYX233"),
        HYKB("HYKB"),
        NOWGG("NOWGG");

        private final String name;
        Channel(final String name) {
            this.name = name;
        }
        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * Never returns null. A missing, empty or unmatched value yields "" after the dialog, so
     * callers should test for an empty string.
     */
    public static String getAppChannel() {
        String channel = MetaDataUtils.getStringValue(CHANNEL_KEY);
        if (channel == null || channel.length() == 0 || !isLegalChannel(channel)) {
            WJUtils.getInstance().showMsgDialog("配置错误, 请在AndroidManifest.xml中正确设置" + CHANNEL_KEY);
            return "";
        }
        return channel;
    }

    public static boolean isLegalChannel(String inputChannel) {
        // Compares against toString, not name(), so "GOOGLE_PLAY" matches and "GOOGLEPLAY" does
        // not. The match is case-sensitive, and a null input matches nothing.
        for (Channel channel : Channel.values()) {
            if (channel.toString().equals(inputChannel)) {
                return true;
            }
        }
        return false;
    }
}
