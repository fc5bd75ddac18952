/*
 * Common base for ad implementations, keeping the host activity, app and position ids, the action
 * parameter string and a list of event listeners. The constructor registers an internal listener
 * first; it turns events that subclasses emit through event() into the isCached and isShowNow
 * flags and counts non-reward interstitial exposures. Interstitial views are shown in a
 * full-screen window added through the activity's WindowManager, and interIsCDFinish checks the
 * cooldown since the last close. onDestroy clears queued handler work, removes any window view and
 * drops the activity and container references.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.AdUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 广告基类
 */

public abstract class BaseAdsImp implements IBehavior, IAdsLifeCycle {

    /**
     * Uses the runtime subclass name, so each concrete ad logs under its own tag.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * 应用id
     */
    private String appId;

    /**
     * 广告位id
     */
    private String posId;

    /**
     * 当前激活的activity
     */
    private Activity mHostActivity;

    /**
     * 用于想要展示广告的Activity布局当中Window充当间距布局容器
     */
    private ViewGroup mRootViewGroup;

    /**
     * 广告事件监听集合
     */
    private List<IEventListener> mAdEventListeners = new ArrayList<>();
    /**
     * Created lazily by getHANDLER on the main looper; onDestroy removes whatever it still has
     * queued.
     */
    private Handler HANDLER = null;

    /**
     * 动作配置
     */
    private String mActionParam;

    /**
     * 缓存状态
     */
    protected boolean isCached;

    /**
     * 正在展示状态
     */
    protected boolean isShowNow;

    /**
     * 广告分辨率相关
     */

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Both start at the screen size, and init() then overrides them for BANNER and INTERSTITIAL.
     */
    private int mDefaultWidth;
    private int mDefaultHeight;


    /**
     * 是否激励视频广告
     */
    private boolean isRewardAd;


    public boolean isRewardAd() {
        return isRewardAd;
    }

    public void setRewardAd(boolean rewardAd) {
        isRewardAd = rewardAd;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected int getDefaultHeight() {
        return mDefaultHeight;
    }

    protected int getDefaultWidth() {
        return mDefaultWidth;
    }

    /**
     * position() is an overridden call made during construction, so it runs before the subclass's
     * own fields are set and must not depend on them. A VIDEO position marks the ad as rewarded.
     */
    public BaseAdsImp(Activity activity) {
        this.mHostActivity = activity;
        // counter is set before init(), because the internal listener that init() registers uses
        // it.
        counter = ExposureCounterImp.getInstance();
        if (position() == PositionEnum.VIDEO) {
            setRewardAd(true);
        }
        //初始化
        init();
    }

    private void init() {
        mRootViewGroup = AdUtils.getActivityViewFrame(mHostActivity);
        Point p = ScreenUtils.getScreenMetrics(getHostActivity());
        mScreenWidth = p.x;
        mScreenHeight = p.y;
        mDefaultWidth = mScreenWidth;
        mDefaultHeight = mScreenHeight;
        if (position() == PositionEnum.BANNER) {
            //默认banner高度为 55dp
            mDefaultHeight = ConvertUtils.dip2px(55);
        }
        // Example: a 1080 px wide screen gives a width of (int)(1080*0.69) = 745 and a height of
        // (int)(745/1.78) = 418.
        if (position() == PositionEnum.INTERSTITIAL) {
            //默认插页广告宽高比 1.78
            mDefaultWidth = (int) (mScreenWidth * 0.69F);
            mDefaultHeight = (int) (mDefaultWidth / 1.78F);
        }
        // Registered first, so the flags are updated before any listener that a caller adds later
        // sees the same event.
        addListener();
    }

    private void addListener() {
        addAdEventListener(new IEventListener() {
            @Override
            public void onEvent(IBehavior ad, EventEnum event) {
                commonHandler(ad, event);
            }
        });
    }

    /**
     * 广告事件监听
     *
     * @param ad    广告实例对象
     * @param event 广告事件
     */
    private void commonHandler(IBehavior ad, EventEnum event) {
        switch (event) {
            case LOAD_SUCCESS:
                isCached = true;
                break;
            case LOAD_FAILED:
                isCached = false;
                break;
            case EXPOSURE:
                isShowNow = true;
                // Rewarded ads shown in the interstitial position are not counted toward
                // exposures.
                if (position() == PositionEnum.INTERSTITIAL && !isRewardAd()) {
                    counter.plus();
                }
                break;
            case EXPOSURE_ERROR:
                isShowNow = false;
                break;
            case CLOSE:
                isShowNow = false;
                // A banner stays cached after closing, so isAdLoaded remains true for it.
                if (position() != PositionEnum.BANNER) {
                    isCached = false;   //激励\插页广告关闭后 缓存状态改为false
                }
                // This stored time is what interIsCDFinish measures from.
                if (position() == PositionEnum.INTERSTITIAL && !isRewardAd()) {
                    counter.updateLastShowTime(); //关闭插页广告，记录时间
                }
                break;
            case DESTROY:
                isCached = false;
                isShowNow = false;
                break;
            default:
                break;
        }
    }


    /**
     * 仅用传入的ID利用SDK单独创建广告时，需要设置adId参数。
     *
     * @param appId 应用的ID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 仅用传入的ID利用SDK单独创建广告时，需要设置adId参数。
     *
     * @param posId 广告位的ID
     */
    public void setPosId(String posId) {
        this.posId = posId;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getPosId() {
        return posId;
    }

    /**
     * 创建对象之后获取当前的Activity
     *
     * @return 返回当前Activity
     */
    public Activity getHostActivity() {
        return mHostActivity;
    }

    /**
     * 获取当前Activity布局中的Window充当布局展示容器
     *
     * @return 返回Activity布局当中的Window容器
     */
    public ViewGroup getRootViewGroup() {
        return mRootViewGroup;
    }

    /**
     * 一个广告对象可以添加多个事件监听，每当有事件触发时监听自动回调
     */
    public void addAdEventListener(IEventListener listener) {
        // Nulls are ignored, but the same listener added twice is called twice for each event.
        if (listener != null) {
            this.mAdEventListeners.add(listener);
        }
    }

    /**
     * 获取主线程 Handler
     */
    public Handler getHANDLER() {
        if (HANDLER == null) {
            HANDLER = new Handler(Looper.getMainLooper());
        }
        return HANDLER;
    }

    /**
     * 属性配置
     *
     * @return 当前属性配置
     */
    public String param() {
        return mActionParam;
    }

    @Override
    public void param(String param) {
        this.mActionParam = param;
    }

    /**
     * 是否横幅广告显示在顶部，第三个参数配置为 [-1] 则顶部显示，否则底部显示。
     *
     * @return true - 顶部显示，false - 底部显示。
     */
    protected boolean bannerIsTop() {
        // The parameter is comma-separated. For example "a,b,-1" puts the banner at the top, while
        // "a,b" or "a,b,0" puts it at the bottom.
        if (TextUtils.isEmpty(param())) {
            return false;
        }
        String[] divide = param().split(",");
        if (divide.length > 2) {
            //显示顶部
            return "-1".equals(divide[2]);
        }
        return false;
    }

    /**
     * 广告事件发射器
     *
     * @param event 广告事件
     */
    protected void event(EventEnum event) {
        // Listeners run in the order they were added, on the thread that calls event().
        if (mAdEventListeners.size() <= 0) return;
        for (IEventListener listener : mAdEventListeners) {
            if (listener != null) {
                listener.onEvent(this, event);
            }
        }
    }


    //WindowManager
    private WindowManager mInterDisplayer;
    private WindowManager.LayoutParams mDisplayerLP;

    /**
     * 插页广告展示单例对象
     *
     * @return WindowManager
     */
    protected WindowManager getInterDisplayer() {

        // Built once per instance, together with its layout params.
        if (mInterDisplayer != null) return mInterDisplayer;

        mInterDisplayer = getHostActivity().getWindowManager();

        mDisplayerLP = new WindowManager.LayoutParams();
        mDisplayerLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDisplayerLP.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDisplayerLP.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mDisplayerLP.format = PixelFormat.RGBA_8888;
        mDisplayerLP.gravity = Gravity.CENTER;
        // The window uses FLAG_FULLSCREEN, and on KitKat and later it also uses immersive sticky
        // flags that hide the navigation bar.
        mDisplayerLP.windowAnimations = R.style.ad_window_anim;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDisplayerLP.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        return mInterDisplayer;
    }

    //展示广告缓存view
    private View mViewCache;

    /**
     * 通过 wm 展示插页广告
     */
    protected void showAdByDisplayer(ViewGroup view) {
        // Skipped while isShowNow is true. That flag only changes when a subclass emits EXPOSURE,
        // EXPOSURE_ERROR, CLOSE or DESTROY.
        if (isAdShown()) return;
        mViewCache = view;
        // Java evaluates the receiver getInterDisplayer() before the mDisplayerLP argument, so the
        // params are built before they are read.
        getInterDisplayer().addView(mViewCache, mDisplayerLP);
    }

    /**
     * 通过 wm 关闭插页广告
     */
    protected void closeAdByDisplayer() {
        // Errors from removeView are printed and swallowed. mViewCache stays set if removal
        // throws.
        try {
            if (mViewCache != null) {
                getInterDisplayer().removeView(mViewCache);
                mViewCache = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 插页广告 CD 是否完毕
     *
     * @param cdSeconds CD 时长，单位为[秒]
     * @return true - CD 完毕
     */
    protected boolean interIsCDFinish(int cdSeconds) {
        // Strictly greater: with cdSeconds 30 this is true once more than 30000 ms have passed since
        // the last recorded close.
        return System.currentTimeMillis() - ExposureCounterImp.getInstance().getLastShowTime() > cdSeconds * 1000L;
    }

    /**
     * 用于计数插页广告曝光次数
     */
    private ICounter counter;

    /**
     * Only validates and logs: a null host throws NullPointerException, and missing ids are logged
     * without stopping creation.
     */
    @Override
    public void onCreate() {
        Objects.requireNonNull(mHostActivity, "create failed, host activity is null.");
        if (mRootViewGroup == null) {
            if (position() == PositionEnum.BANNER) {
                LogUtils.ITag(TAG, "main view group is null. ");
            }
        }

        if (TextUtils.isEmpty(appId)) {
            LogUtils.ITag(TAG, "app id is null. ");
        }
        if (TextUtils.isEmpty(posId)) {
            LogUtils.WTag(TAG, "pos id is null. ");
        }

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Passing null removes every queued callback and message so that none runs after
        // destruction.
        if (HANDLER != null) {
            HANDLER.removeCallbacksAndMessages(null);
        }
        //关闭插页广告
        closeAdByDisplayer();
        mHostActivity = null;
        mRootViewGroup = null;
    }

    @Override
    public boolean isAdLoaded() {
        return isCached;
    }

    @Override
    public boolean isAdShown() {
        return isShowNow;
    }

    @Override
    public void close() {
    }

    /**
     * For BANNER it returns "{100,<default height in px>}", for example "{100,165}" for 55dp at
     * density 3. Every other position returns "{0,0}".
     */
    @Override
    public String getAdWH() {
        if (position() == PositionEnum.BANNER) {
            return "{100," + mDefaultHeight + "}";
        }
        return "{0,0}";
    }
}
