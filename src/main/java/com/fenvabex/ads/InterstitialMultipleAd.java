/*
 * Combines several interstitial sources, keyed by source type, behind one IGameInterstitial. Rules
 * type "pro" selects probability mode, where each show draws one source at random by configured
 * weights and falls back to any other ready source. Any other type uses a fixed priority list and
 * shows the first ready source in it. One CDCalculator is shared with every child; its play-time
 * limit applies in both modes and its CD limit only in priority mode. Every source found not ready
 * along the way is sent doCacheCheck.
 */
package com.fenvabex.ads;

import android.util.Log;

import com.fenvabex.MyApplication;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.InterstitialRulesBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialMultipleAd extends BaseMultipleAd<IGameInterstitial> implements IGameInterstitial {
    private Random random = new Random();
    private CDCalculator mCdCalculator;
    private InterstitialRulesBean mInterstitialRulesBean;
    // 广告源优先级顺序
    private String[] mPriorityArray;
    // 当前广告源类型（该广告源可能被展示，也可能还没展示，如果需要更换一个机制，就是删除当前的值：currentAdSourceType）
    private String currentAdSourceType;
    // 当前所在的空位值
    private int currentVacancyValue = 1;

    // 是否启用概率
    private boolean enableProbability;

    public InterstitialMultipleAd() {
        mInterstitialRulesBean = AdManager.get().getInterstitialRules();
        enableProbability = "pro".equals(mInterstitialRulesBean.getInterRulesType());
        if (!enableProbability) {
            // The pipe is escaped because split takes a regex, so "SDK|API" becomes ["SDK",
            // "API"], tried in that order.
            mPriorityArray = mInterstitialRulesBean.getInterPriority().split("\\|");
        }
        // The interval and both play limits from the rules feed one calculator, which addAdElement
        // later hands to each child.
        setCDCalculator(new CDCalculator(
                mInterstitialRulesBean.getInterShowInterval(),
                mInterstitialRulesBean.getInterPlaySingleLimit(),
                mInterstitialRulesBean.getInterPlayDayLimit()));
    }

    @Override
    public void showInterstitial() {
        if (mCdCalculator.isPlayTimeLimited()) {
            Log.i(MyApplication.TAG, "inter is limited by play times.");
            return;
        }
        if (enableProbability) {
            // 概率是否启用
            if (currentAdSourceType == null) {
                // A source drawn earlier by isInterstitialReady and not yet consumed is reused, so
                // a readiness check followed by a show uses the same draw.
                pickInterProbabilityAd();
            }
            Log.d(MyApplication.TAG, "current interstitial source type = " + currentAdSourceType);
            // 清空 currentAdSourceType，使下次触发 showInterstitial 时重新计算广告源
            IGameInterstitial interstitial = mMultipleAdContainer.get(currentAdSourceType);
            // Clearing happens before the show attempt, so a draw that shows nothing is not
            // carried over.
            currentAdSourceType = null;
            // null 就是不展示
            if (interstitial != null) {
                if (interstitial.isInterstitialReady()) {
                    interstitial.showInterstitial();
                    return;
                } else {
                    // The drawn source is asked to cache before the others are scanned, and the
                    // scan below skips it by identity. An "UNKNOWN" draw or a type with no entry
                    // never reaches this fallback.
                    interstitial.doCacheCheck();
                    // 按概率选中的广告未加载完成时，改为展示其余已加载完成的广告
                    for (String adType : mMultipleAdContainer.keySet()) {
                        IGameInterstitial item = mMultipleAdContainer.get(adType);
                        if (item != null && interstitial != item) {
                            if (item.isInterstitialReady()) {
                                item.showInterstitial();
                                return;
                            } else {
                                item.doCacheCheck();
                            }
                        }
                    }
                }
            }
        } else {
            // 未配置优先级则不展示
            if (mPriorityArray == null) {
                return;
            }
            // Priority mode checks the CD limit as well as the play-time limit; probability mode
            // checks only the latter.
            if (mCdCalculator.isCDLimited()) {
                Log.i(MyApplication.TAG, "inter is limited by CD.");
                return;
            }
            for (String adType : mPriorityArray) {
                IGameInterstitial interstitialAd = mMultipleAdContainer.get(adType);
                if (interstitialAd != null) {
                    if (interstitialAd.isInterstitialReady()) {
                        interstitialAd.showInterstitial();
                        return;
                    } else {
                        interstitialAd.doCacheCheck();
                    }
                }
            }
        }
    }

    @Override
    public void doCacheCheck() {

    }

    @Override
    public void destroyInterstitial() {
        for (String adType : mMultipleAdContainer.keySet()) {
            IGameInterstitial interstitialAd = mMultipleAdContainer.get(adType);
            if (interstitialAd != null) {
                interstitialAd.destroyInterstitial();
            }
        }
    }

    public CDCalculator getCdCalculator() {
        return mCdCalculator;
    }

    @Override
    public void addAdElement(String adSourceType, IGameInterstitial adElement) {
        // Set before the child is stored, so every child shares this aggregate's calculator.
        adElement.setCDCalculator(mCdCalculator);
        super.addAdElement(adSourceType, adElement);
    }

    @Override
    public void setCDCalculator(CDCalculator cdCalculator) {
        mCdCalculator = cdCalculator;
        if (mMultipleAdContainer.isEmpty()) {
            // 如果可处理广告为空，则不执行循环
            return;
        }
        // Pushes the new calculator to every existing child so that they and this aggregate keep
        // using one instance.
        for (String adType : mMultipleAdContainer.keySet()) {
            IGameInterstitial interstitialAd = mMultipleAdContainer.get(adType);
            if (interstitialAd != null) {
                interstitialAd.setCDCalculator(cdCalculator);
            }
        }
    }

    /**
     * In probability mode a draw made here stays in currentAdSourceType without being cleared, so
     * the next showInterstitial uses it. Unlike showInterstitial, the scan of other sources here
     * runs even when the drawn source is absent or "UNKNOWN".
     */
    @Override
    public boolean isInterstitialReady() {
        if (mCdCalculator.isPlayTimeLimited()) {
            return false;
        }
        if (enableProbability) {
            if (currentAdSourceType == null) {
                pickInterProbabilityAd();
            }
            IGameInterstitial interstitial = mMultipleAdContainer.get(currentAdSourceType);
            if (interstitial != null) {
                if (interstitial.isInterstitialReady()) {
                    return true;
                } else {
                    interstitial.doCacheCheck();
                }
            }
            for (String adType : mMultipleAdContainer.keySet()) {
                IGameInterstitial item = mMultipleAdContainer.get(adType);
                if (item != null && item != interstitial) {
                    if (item.isInterstitialReady()) {
                        return true;
                    } else {
                        item.doCacheCheck();
                    }
                }
            }
        } else {
            if (mCdCalculator.isCDLimited()) {
                return false;
            }
            // This scan walks every child in container order, not in priority-array order.
            for (String adType : mMultipleAdContainer.keySet()) {
                IGameInterstitial interstitialAd = mMultipleAdContainer.get(adType);
                if (interstitialAd != null) {
                    if (interstitialAd.isInterstitialReady()) {
                        return true;
                    } else {
                        interstitialAd.doCacheCheck();
                    }
                }
            }
        }
        return false;
    }

    // 按照概率获取该次的插屏广告源
    private void pickInterProbabilityAd() {
        // currentVacancyValue starts at 1 and grows by one per "UNKNOWN" draw. Once it reaches the
        // rules' vacancy value, it resets to 1 and the weights are scaled to percentages so the
        // draw cannot miss. With weights API 10, SDK 20, video 10, native 0 and vacancy 3, the
        // first two calls each miss 60% of the time. After two misses, the third call scales the
        // weights to 25, 50, 25 and 0, which cover 0 to 99.
        int apiProbabilityValue = mInterstitialRulesBean.getApiInterProbabilityValue();
        int sdkProbabilityValue = mInterstitialRulesBean.getSdkInterProbabilityValue();
        int videoProbabilityValue = mInterstitialRulesBean.getVideoInterProbabilityValue();
        int nativeProbabilityValue = mInterstitialRulesBean.getNativeInterProbabilityValue();
        int vacancyValue = mInterstitialRulesBean.getInterVacancyValue();
        // 当前空位值达到预设空位值时，空位值进行重置，概率值按总和换算为百分比
        if (currentVacancyValue >= vacancyValue) {
            currentVacancyValue = 1;
            int sum = apiProbabilityValue + sdkProbabilityValue + videoProbabilityValue +
                    nativeProbabilityValue;
            // Adding 0.5 before the int cast rounds half up, and the scaled values need not total
            // 100. For example, weights 1, 1, 1, 0 become 33 each, so a draw of 99 still returns
            // "UNKNOWN". Only these local copies change; the rules bean keeps its values.
            apiProbabilityValue = (int) ((float) apiProbabilityValue / sum * 100 + 0.5);
            sdkProbabilityValue = (int) ((float) sdkProbabilityValue / sum * 100 + 0.5);
            videoProbabilityValue = (int) ((float) videoProbabilityValue / sum * 100 + 0.5);
            nativeProbabilityValue = (int) ((float) nativeProbabilityValue / sum * 100 + 0.5);
            Log.d("WJUtils", "Magnify the probability.");
        }
        Log.v("WJUtils", "[videoProbabilityValue=" + videoProbabilityValue + ", " +
                "nativeProbabilityValue=" + nativeProbabilityValue + ", " +
                "sdkProbabilityValue = " + sdkProbabilityValue + ", " +
                "apiProbabilityValue = " + apiProbabilityValue + "]");
        // 普通方法计算概率，四个广告源概率和不为1
        currentAdSourceType = getInterProbabilityAdNormal(apiProbabilityValue, sdkProbabilityValue,
                videoProbabilityValue, nativeProbabilityValue);
        if ("UNKNOWN".equals(currentAdSourceType)) {
            currentVacancyValue++;
        }
    }

    /**
     * Lays half-open ranges end to end in the fixed order API, SDK, SDK_VIDEO, NATIVE, skipping
     * weights of zero or less, then tests a draw from 0 to 99. Weights 30, 0, 50, 20 give API
     * [0,30), SDK_VIDEO [30,80) and NATIVE [80,100). A total under 100 leaves a tail that returns
     * "UNKNOWN". A total over 100 cuts off later sources: API 80 with SDK 40 leaves SDK only 80 to
     * 99.
     */
    private String getInterProbabilityAdNormal(
            int apiProbabilityValue, int sdkProbabilityValue,
            int videoProbabilityValue, int nativeProbabilityValue) {
        List<Range> rangeList = new ArrayList<>();
        // 记录每个范围值的起始数值，以确定结束条件
        int rangeStart = 0;
        if (apiProbabilityValue > 0) {
            rangeList.add(new Range(rangeStart, rangeStart + apiProbabilityValue, "API"));
            rangeStart += apiProbabilityValue;
        }
        if (sdkProbabilityValue > 0) {
            rangeList.add(new Range(rangeStart, rangeStart + sdkProbabilityValue, "SDK"));
            rangeStart += sdkProbabilityValue;
        }
        if (videoProbabilityValue > 0) {
            rangeList.add(new Range(rangeStart, rangeStart + videoProbabilityValue, SDK_VIDEO));
            rangeStart += videoProbabilityValue;
        }
        if (nativeProbabilityValue > 0) {
            rangeList.add(new Range(rangeStart, rangeStart + nativeProbabilityValue, "NATIVE"));
        }
        int randomValue = random.nextInt(100);
        for (Range ran : rangeList) {
            if (ran.include(randomValue)) {
                return ran.adSourceType;
            }
        }
        return "UNKNOWN";
    }

    private static class Range {
        int min;
        int max;
        String adSourceType;

        Range(int min, int max, String adSourceType) {
            this.min = min;
            this.max = max;
            this.adSourceType = adSourceType;
        }

        boolean include(int value) {
            // The range is half-open, so two adjacent ranges sharing a boundary never both match
            // one value.
            return value >= min && value < max;
        }

        @Override
        public String toString() {
            return "Range{" +
                    "min=" + min +
                    ", max=" + max +
                    ", adSourceType='" + adSourceType + '\'' +
                    '}';
        }
    }

    // Constant
    public static final String SDK_VIDEO = "SDK_VIDEO";
}
