/*
 * Helpers for placing ad views and gating ads: aligning a banner inside a RelativeLayout,
 * resolving resources by name, building a NinePatchDrawable from a nine-patch bitmap, finding the
 * activity's root and sdk_frame views, and checking whether the current time or date falls inside
 * configured windows. getSDKViewFrame() reads the current Activity from ModuleProvider, so that
 * field must be set first. The two time checks share static formatters and truncate the current
 * time to the same precision as the configured values before comparing.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.modules.ModuleProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Describe： 广告工具类
 */
public final class AdsUtils {

    //时间匹配 [开始时间]-[结束时间]|[开始时间]-[结束时间] 例如：12:00-12:00|13:00-13:00
    private static final DateFormat PERIOD_FORMAT = new SimpleDateFormat("HH:mm", Locale.ROOT);
    //时间匹配 [开始时间]-[结束时间] 例如：2021/01/25-2021/02/25
    private static final DateFormat DAY_FORMAT = new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT);

    private AdsUtils(){}

    @Deprecated
    public static void startGameAppActivity(Activity context) {
        // Forwards to GameUtils.startAppActivity, which starts the AppActivity class in the app's
        // own package.
        GameUtils.startAppActivity(context);
    }

    /**
     * 从指定Activity中启动原游戏 Activity
     */
    @Deprecated
    public static void startGameAppActivity(Activity activity, Intent pendIntent) {
        GameUtils.startAppActivity(activity);
    }

    /**
     * 设置banner 是顶部对齐还是底部对齐 对齐方式格式[水平方向对齐方式],[垂直方向对齐方式]
     * banner位置参数 居中居上,-1  居中居下,1
     *
     * @param align 位置参数
     * @param view  banner的view
     */
    public static void changeBannerTopOrBottomAlign(String align, View view) {
        // Only the third comma-separated field is read: "0,0,-1" aligns to the top, while "0,-1"
        // (too few fields) or "0,0,1" (another value) falls through to the bottom.
        String[] aligns = align.split(",");
        boolean toTop = false; //是否顶部显示 true 顶部 false底部
        if (aligns.length >= 3 && "-1".equals(aligns[2])) {
            toTop = true;
        }
        ViewGroup.LayoutParams myLayoutParams = view.getLayoutParams();
        if (myLayoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myLayoutParams;
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中显示 同原生布局中的android:layout_centerHorizontal="true"
            if (toTop) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);//顶部显示
                // Passing 0 removes the opposite rule, so top and bottom alignment never hold at
                // the same time.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);//false 为去掉该设置
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//底部显示
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            }
        }
        // Runs even when the params are not RelativeLayout ones, in which case no rule was
        // changed.
        view.requestLayout();
    }

    /**
     * 根据名称获取资源ID
     */
    public static int findResIDByName(Context context, String resName, String resType) {
        // Looks only in the app's own package and returns 0 when no resource has that name and
        // type.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * 根据名称查找资源并转化为 NinePatchDrawable
     *
     * @param context 上下文
     * @param resName 资源名称 例如：game_bg
     * @param resType 资源类型 例如：drawable
     * @return 资源解析结果
     */
    public static NinePatchDrawable res2NinePatchDrawable(Context context, String resName, String resType) {
        return res2NinePatchDrawable(context, context.getResources().getIdentifier(resName, resType, context.getPackageName()));
    }

    /**
     * 根据资源ID转化为 NinePatchDrawable
     *
     * @param context     上下文
     * @param resourceRes 名称ID
     * @return 资源解析结果
     */
    public static NinePatchDrawable res2NinePatchDrawable(Context context, int resourceRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(), resourceRes);
        byte[] chunk = bitmap.getNinePatchChunk();
        // A bitmap without a valid nine-patch chunk logs a warning and yields null, so callers
        // must handle a null drawable.
        if (NinePatch.isNinePatchChunk(chunk)) {
            Rect rect = new Rect();
            readPaddingFromChunk(chunk, rect);
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
        }
        LogUtils.W("is not 9.png");

        return null;
    }

    /**
     * @param chunk NinePatch的byte[]数组
     * @param rect  Padding对象
     *              从NinePatch的byte[]数组中获取padding的值
     */
    private static void readPaddingFromChunk(byte[] chunk, Rect rect) {
        // Each padding field is a 32-bit int in the device's byte order.
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // Reads four ints at byte offsets 12, 16, 20 and 24 into left, right, top and bottom in
        // that order; a chunk shorter than 28 bytes makes getInt throw IndexOutOfBoundsException.
        rect.left = buffer.getInt(12);
        rect.right = buffer.getInt(16);
        rect.top = buffer.getInt(20);
        rect.bottom = buffer.getInt(24);
    }

    /**
     * 获取游戏的显示框
     *
     * @param activity 当前Activity
     * @return 返回activity的根显示层
     */
    public static FrameLayout getActivityRootViewGroup(Activity activity) {
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        // Assumes the content view's first child is a FrameLayout; any other type throws
        // ClassCastException, and an empty content view gives null.
        return (FrameLayout) content.getChildAt(0);
    }


    /**
     * 获取广告的融合显示区域
     *
     * @return RelativeLayout
     */
    public static RelativeLayout getSDKViewFrame() {
        Activity activity = ModuleProvider.get().getActivity();
        // The view is searched in ModuleProvider's current activity and is null when that
        // activity's layout has no sdk_frame.
        return activity.findViewById(com.fenvabex.utils.ff.base.R.id.sdk_frame);
    }

    /**
     * 时间匹配 开始时间-结束时间|开始时间-结束时间 例如：12:00-12:00|13:00-13:00
     */
    public static boolean matchPeriod(String period) {
        if (period == null) return false;
        // Each '|'-separated window is tried in turn and the first match returns true; a window
        // with the wrong shape or an unparsable time is skipped, so later windows still count.
        String[] split = period.split("\\|");
        for (String s : split) {
            try {
                String[] split1 = s.split("\\-");
                if (split1.length != 2) continue;
                // Formatting and reparsing now with HH:mm drops the date and seconds, so now and
                // both bounds sit on the same base date and compare by hour and minute alone.
                Date nowTime = PERIOD_FORMAT.parse(PERIOD_FORMAT.format(new Date()));
                Date startTime = PERIOD_FORMAT.parse(split1[0]);
                Date endTime = PERIOD_FORMAT.parse(split1[1]);
                // Both bounds are exclusive: with "12:00-13:00", 12:30 matches but 12:00 and 13:00
                // do not.
                if (nowTime.after(startTime) && nowTime.before(endTime)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 时间匹配 [开始时间]-[结束时间]
     * 例如：2021/01/25-2021/02/25 注：分隔用的'-' 日期分隔'/'
     */
    public static boolean matchDay(String startTimeAndEndTime) {
        if (startTimeAndEndTime == null) return false;
        // The range is split on '-', so the dates must use '/'; a date written with '-' gives more
        // than two parts and returns false.
        String[] split1 = startTimeAndEndTime.split("\\-");
        if (split1.length != 2) return false;
        try {
            // Now is truncated to the start of today so it can equal a bound, and both ends are
            // inclusive: a range whose start and end are both today matches.
            Date nowTime = DAY_FORMAT.parse(DAY_FORMAT.format(new Date()));
            Date startTime = DAY_FORMAT.parse(split1[0]);
            Date endTime = DAY_FORMAT.parse(split1[1]);
            boolean startFlag = (nowTime.equals(startTime) || nowTime.after(startTime));
            boolean endFlag = (nowTime.equals(endTime) || nowTime.before(endTime));
            if (startFlag && endFlag) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


}
