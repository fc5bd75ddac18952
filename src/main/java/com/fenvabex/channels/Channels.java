package com.fenvabex.channels;

import java.util.Arrays;
import java.util.List;

/**
 * Groups of the channels that com.fenvabex.utils.LBChannel.Channel names.
 */
public class Channels {
    /**
     * Stores that sell outside mainland China.
     */
    private static final List<String> FOREIGN = Arrays.asList("GOOGLE_PLAY", "AMAZON", "OPPO_INDIA", "NOWGG");

    public static boolean isForeignChannel(String channel) {
        return FOREIGN.contains(channel);
    }

    /**
     * The mainland China stores: every other channel of LBChannel.Channel.
     */
    public static class MDPublish {
        private static final List<String> CHANNELS = Arrays.asList("M360", "BAIDU", "TENCENT", "XIAOMI",
                "ALI", "HIAPP", "HUAWEI", "HUAWEI_GAME", "OPPO_APP", "TOUTIAO", "OPPO", "VIVO", "MEIZU",
                "GIONEE", "LENOVO", "COOLPAD", "SAMSUNG", "M4399", "SOGOU", "IQIYI", "YUNOS", "AIYOUXI",
                "ANZHI", "YINGYONGHUI", "DANGLE", "MIGU", "WANDOUJIA", "AUDIT", "YOUTOU", "TAPTAP",
                "XYX233", "HYKB");

        public static boolean isLegal(String channel) {
            return CHANNELS.contains(channel);
        }
    }
}
