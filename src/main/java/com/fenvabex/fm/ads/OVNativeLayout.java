/*
 * Builds a native ad view tree in code for the splash, interstitial or banner position. It picks
 * an inflated layout by position and by the orientation at construction time, then adds a close
 * label and a tag label on top. The fluent setters fill the views through AQuery, and icon() and
 * image() switch between two display modes. The outer container starts GONE: show() and hide()
 * toggle it, while adRequestSuccess/Failed toggle the inner container. setCountDownTimes must run
 * before startCountDown. That call chains a show timer into a close timer and reports progress to
 * an AdCountDownListener.
 */
package com.fenvabex.fm.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.AdUtils;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.ScreenUtils;

/**
 * 原生广告显示容器布局
 */

public class OVNativeLayout {

    private PositionEnum mAdPosition;
    private LayoutInflater mInflater;

    /**
     * 子view都是增加在 self 里面。你可通过 </br>
     * <b>close() </b> 获取叉叉，或重设大小</br>
     * <b>close(FrameLayout.LayoutParams params) </b> 除了获取叉叉外还可对叉叉重设布局属性</br>
     * <b>tag() </b> 获取右下角广告标签</br>
     * <b>tag(FrameLayout.LayoutParams params) </b> 除了获取广告标签外还可对广告标签重设布局属性
     * <br>
     * <b>self</b> 容器view
     */
    public FrameLayout self;


    /**
     * Close label layout: 18dp square at top-end, with a 3dp top margin and a 6dp end margin.
     * close(params) installs new params on the view but leaves this field unchanged.
     */
    public FrameLayout.LayoutParams closeParam;

    /**
     * 原生广告右下角标签的布局参数
     */
    public FrameLayout.LayoutParams tagParam;


    /**
     * onCountDownStart fires when the show period ends and the close label appears. onTick then
     * reports the whole seconds left in the close period, and onFinish fires when that period
     * ends.
     */
    public interface AdCountDownListener {
        void onTick(int sec);

        void onFinish();

        void onCountDownStart();

    }

    /**
     * 下方图片可用来展示边角提示
     * <p>
     * <p>
     * <p>
     * * ******** *
     * *                  *
     * ******** *
     */
    private ImageView mIcon;

    /**
     * 可以把它理解成一号线，这个为背景框框
     * <p>
     * ********** *
     * *                    *
     * *                    *
     * ********** *
     */
    private ImageView mImage;

    /**
     * 这个为内容框框
     * <p>
     * ********** *
     * *    ***     *
     * *   * * *   *
     * ********** *
     * <p>
     * 你可以把它理解成二号线
     * <p>
     */
    private ViewGroup mNativeContentFrame;

    /**
     * 原生广告的Frame
     * <p>
     * ************* *
     * * 整个框                   *
     * ************* *
     */
    private ViewGroup mNativeFrame;

    /**
     * 整个广告大背景,里面可以是图片也可以纯色
     * <p>
     * ******** *
     * *               *
     * *               *
     * ******** *
     * *               *
     * ******** *
     * <p>
     * 背景色
     */
    private FrameLayout mFrameContainer;

    /**
     * 互动按钮
     */
    private TextView mClick;

    /**
     * 文案描述
     */
    private TextView mDesc;

    /**
     * 标题
     */
    private TextView mTitle;

    /**
     * 关闭 叉叉
     */
    private TextView mClose;

    /**
     * 展示计时器
     */
    private CountDownTimer mShowCountDownTimer;

    /**
     * 关闭倒计时
     */
    private CountDownTimer mCountDownTimer;

    private AQuery mQuery;

    private Activity mContext;

    private AdCountDownListener mAdCountDownListener;

    /**
     * 基础时间单位：一秒
     * 单位: 毫秒
     */
    private static final long BASIC_UNIT = 1000L;

    /**
     * 原生广告角标
     */
    private TextView mTag;


    /**
     * Inflates straight away, so the activity's current orientation decides which layout is used
     * for the life of this object.
     */
    public OVNativeLayout(Activity context, PositionEnum position) {
        this.mContext = context;
        this.mAdPosition = position;
        this.mInflater = mContext.getLayoutInflater();
        inflate();

        Log.d("OVNativeLayout", "cons----");
    }

    private void inflate() {
        self = new FrameLayout(mContext);
        self.setVisibility(View.GONE);
        self.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFrameContainer = new FrameLayout(mContext);
        self.addView(mFrameContainer);

        // SPLASH and INTERSTITIAL use a portrait layout only when the orientation is portrait; any
        // other orientation gets the landscape layout. BANNER has a single layout. Any other
        // position throws IllegalArgumentException.
        switch (mAdPosition) {
            case SPLASH:
                if (ScreenUtils.getActivityScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                    mInflater.inflate(R.layout.layout_native_splash_port, mFrameContainer, true);
                } else {
                    mInflater.inflate(R.layout.layout_native_splash, mFrameContainer, true);
                }
                break;
            case INTERSTITIAL:
                if (ScreenUtils.getActivityScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                    mInflater.inflate(R.layout.layout_native_inter_port, mFrameContainer, true);
                } else {
                    mInflater.inflate(R.layout.layout_native_inter, mFrameContainer, true);
                }
                break;
            case BANNER:
                mInflater.inflate(R.layout.layout_native_banner, mFrameContainer, true);
                break;
            default:
                throw new IllegalArgumentException("this position (" + mAdPosition + ") isn't support.");
        }


        mNativeFrame = mFrameContainer.findViewById(R.id.frame_native_root);
        // The banner layout names its content container with a different id than the full-screen
        // layouts.
        if (mAdPosition != PositionEnum.BANNER)
            mNativeContentFrame = mFrameContainer.findViewById(R.id.con_native_content_container);
        else
            mNativeContentFrame = mFrameContainer.findViewById(R.id.ret_native_content_container);
        // Stays hidden until icon() switches to the icon mode.
        mNativeContentFrame.setVisibility(View.GONE);
        mImage = mFrameContainer.findViewById(R.id.im_ad_image);
        mIcon = mFrameContainer.findViewById(R.id.im_native_icon);
        mTitle = mFrameContainer.findViewById(R.id.tv_native_title);
        mDesc = mFrameContainer.findViewById(R.id.tv_native_desc);
        mClick = mFrameContainer.findViewById(R.id.tv_native_click);
        // The tag and close labels are added after the inflated layout, so the FrameLayout draws
        // them above the ad content. Both start GONE.
        mTag = new TextView(mContext);
        mClose = new TextView(mContext);
        mClose.setTextSize(14);
        mClose.setTextColor(Color.WHITE);
        mClose.setGravity(Gravity.CENTER);
        mClose.setVisibility(View.GONE);
        mClose.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        mTag.setTextSize(10);
        mTag.setClickable(false);
        mTag.setGravity(Gravity.CENTER);
        mTag.setVisibility(View.GONE);
        mTag.setTextColor(Color.parseColor("#CCffffff"));
        mTag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        mFrameContainer.addView(mClose);
        mFrameContainer.addView(mTag);
        // The tag is 30x15dp at the bottom-end corner, with a 6dp end margin.
        tagParam = new FrameLayout.LayoutParams(ConvertUtils.dip2px(30), ConvertUtils.dip2px(15));
        tagParam.gravity = Gravity.END | Gravity.BOTTOM;
        tagParam.setMargins(0, 0, ConvertUtils.dip2px(6), 0);
        mTag.setLayoutParams(tagParam);
        closeParam = new FrameLayout.LayoutParams(ConvertUtils.dip2px(18), ConvertUtils.dip2px(18));
        closeParam.gravity = Gravity.END | Gravity.TOP;
        closeParam.setMargins(0, ConvertUtils.dip2px(3), ConvertUtils.dip2px(6), 0);
        mClose.setLayoutParams(closeParam);


        // Splash fills the parent; the interstitial and banner wrap their content. All three are
        // centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mAdPosition == PositionEnum.SPLASH ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, mAdPosition == PositionEnum.SPLASH ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mFrameContainer.setLayoutParams(lp);
        // The drawables are resolved by name at runtime. The banner nine-patch is built for every
        // position but is used only for BANNER.
        int full_screen_background = AdUtils.findResIDByName(mContext, "bg_full_screen_background", "drawable");
        int full_screen_frame = AdUtils.findResIDByName(mContext, "bg_full_screen_frame", "drawable");
        NinePatchDrawable nd = AdUtils.res2NinePatchDrawable(mContext, "bg_banner_background", "drawable");

        if (mAdPosition != PositionEnum.BANNER) {
            mNativeFrame.setBackgroundResource(full_screen_background);
            mNativeContentFrame.setBackgroundResource(full_screen_frame);
        } else
            mNativeContentFrame.setBackground(nd);

        // The later calls pass View objects to id(), so they reach views such as self, mClose and
        // mTag even though those lie outside this root.
        mQuery = new AQuery(mNativeFrame);

    }

    public AQuery close() {
        return mQuery.id(mClose);
    }

    /**
     * Replaces the view's params; the closeParam field keeps the old object.
     */
    public AQuery close(FrameLayout.LayoutParams params) {
        mQuery.id(mClose).getView().setLayoutParams(params);
        return mQuery.id(mClose);
    }

    public AQuery tag() {
        return mQuery.id(mTag);
    }

    public AQuery tag(FrameLayout.LayoutParams params) {
        mQuery.id(mTag).getView().setLayoutParams(params);
        return mQuery.id(mTag);
    }

    /**
     * <b>支持 http 和 绝对文件路径</b>
     * 根据http或本地存在的资源路径加载图片
     *
     * @param picPath http path or local absolute file path
     */
    public OVNativeLayout icon(String picPath) {

        mQuery.id(mImage).gone();
        mQuery.id(mNativeContentFrame).visible();
        mQuery.id(mIcon).image(picPath);
        return this;
    }

    /**
     * <b>支持 http 和 绝对文件路径</b>
     * 根据http或本地存在的资源路径加载图片
     *
     * @param picPath http path or local absolute file path
     */
    public OVNativeLayout image(String picPath) {

        // Image mode hides the whole content frame, so title, desc and button text are not visible
        // while it is active.
        mQuery.id(mNativeContentFrame).gone();
        mQuery.id(mImage).image(picPath).visible();
        return this;


    }

    /**
     * 设置标题文案
     */
    public OVNativeLayout title(String titleStr) {

        mQuery.id(mTitle).text(titleStr);
        return this;
    }

    /**
     * 设置文案描述
     */
    public OVNativeLayout des(String desc) {


        mQuery.id(mDesc).text(desc);
        return this;
    }

    /**
     * 设置互动按钮文案
     */
    public OVNativeLayout clickButton(String btnStr) {


        mQuery.id(mClick).text(btnStr);
        return this;
    }

    /**
     * 设置互动按钮文案
     */
    public OVNativeLayout clickButton(int resId) {


        mQuery.id(mClick).text(resId);
        return this;
    }


    /**
     * 设置整个容器可点击，当点击时回调方法
     */
    public OVNativeLayout click(View.OnClickListener l) {

        // Only mNativeFrame gets the listener. The close and tag labels sit outside it in
        // mFrameContainer and are not covered.
        mQuery.id(mNativeFrame).clicked(l);
        return this;
    }

    /**
     * 右下角广告标签
     */
    public OVNativeLayout logo(Bitmap bitmap) {

        // The bitmap becomes the tag's background, stretched to the tag's 30x15dp size unless
        // tag(params) has changed it.
        tag().getView().setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
        return this;

    }


    public void show() {
        mQuery.id(self).visible();
    }

    public void hide() {
        mQuery.id(self).gone();
    }

    /**
     * Affects only the inner container; self must still be made visible with show().
     */
    public void adRequestSuccess() {

        mQuery.id(mFrameContainer).visible();

    }


    public void adRequestFailed() {

        mQuery.id(mFrameContainer).gone();
    }

    /**
     * Cancels both timers so that no callback reaches the listener later. It then empties self,
     * after which this object shows nothing.
     */
    public void destroy() {

        if (mShowCountDownTimer != null) {
            mShowCountDownTimer.cancel();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (self != null) {
            self.removeAllViews();
        }

    }


    /**
     * @param closeBtnCountDownInSec 设置倒计时时间，单位秒
     * @deprecated 请使用 {@link #setCountDownTimes(int, int)} 方法设置要时间
     */
    @Deprecated
    public void setCountDownTimes(int closeBtnCountDownInSec) {

        // A show period of 0 makes CountDownTimer finish at once on start, so the close countdown
        // begins right away.
        setCountDownTimes(0, closeBtnCountDownInSec);

    }

    public void setCountDownTimes(int showCountDownInSec, int closeBtnCountDownInSec) {

        initTimer(showCountDownInSec, closeBtnCountDownInSec);
    }

    /**
     * Needs setCountDownTimes first, because mShowCountDownTimer is created only there. The close
     * label is hidden again so that it reappears only after the show period.
     */
    public void startCountDown(AdCountDownListener l) {

        mAdCountDownListener = l;
        mClose.setVisibility(View.GONE);
        mShowCountDownTimer.start();
    }


    /**
     * Two timers are chained. The show timer does nothing per tick; when it finishes it announces
     * the start, shows the close label and starts the close timer. Both use a one-second interval.
     */
    private void initTimer(int showSeconds, int closeSeconds) {

        mShowCountDownTimer = new CountDownTimer(showSeconds * BASIC_UNIT, BASIC_UNIT) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                if (mAdCountDownListener != null) {
                    mAdCountDownListener.onCountDownStart();
                }
                mClose.setVisibility(View.VISIBLE);
                mCountDownTimer.start();
            }
        };

        mCountDownTimer = new CountDownTimer(closeSeconds * BASIC_UNIT, BASIC_UNIT) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time. With closeSeconds 5, a tick at 4980
                // ms left reports 4, so the listener sees 4, 3, 2, 1 and never 5.
                int s = (int) (millisUntilFinished / BASIC_UNIT);

                if (mAdCountDownListener != null) {
                    mAdCountDownListener.onTick(s);
                }

            }

            @Override
            public void onFinish() {


                // The close label stays visible after this, and hiding it is left to the listener.
                if (mAdCountDownListener != null) {
                    mAdCountDownListener.onFinish();
                }
            }
        };
    }
}
