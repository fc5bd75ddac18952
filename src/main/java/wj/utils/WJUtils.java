/*
 * Bridges a native game engine and Android. Native code posts void actions through cpp_actionvoid,
 * and the static handler delivers them to handleMessage; it asks synchronous string questions
 * through cpp_action_retstring; replies and events go back through callbackPlatform to the native
 * cppcallback, carrying the tag of the request they answer. The running activity, host interface,
 * handler and most recent callback tags are static and shared, so start must run before any action
 * arrives, and onDestroy clears them again. The host interface and the subclass get the first look
 * at every message, query and callback before the built-in handling runs. Around that core sit
 * dialogs, runtime permissions, sharing and mail, a splash overlay, image picking and resizing,
 * downloads, video playback, preferences and small geometry helpers.
 */
package wj.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvabex.MyApplication;
import com.fenvabex.cpp.JniHelper;
import com.fenvabex.fflibrarydownload.DownloadListner;
import com.fenvabex.fflibrarydownload.DownloadTask;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LBChannel;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.NotchUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ff.FFUtilsInterface;
import com.fenvabex.utils.ff.MoviePlayer;
import com.fenvabex.utils.ff.base.R;
import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;
import com.fenvabex.utils.permission.Setting;
import com.fenvabex.utils.widget.NoNavigationDialog;
import com.fenvabex.widget.camera.CustomCameraDialog;
import com.fenvabex.widget.tool.DeviceTool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public abstract class WJUtils implements Handler.Callback, MoviePlayer.Callback {
	/**
	 * Action codes shared with native code. Void codes arrive through cpp_actionvoid and are
	 * dispatched in handleMessage, and RETSTR codes are answered synchronously by
	 * cpp_action_retstring. The same numbers also label callbacks sent back through
	 * callbackPlatform.
	 */
	public static final int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;
	public static final int ACTION_RETSTR_ADCOLONY_IS_READY = 52;
	public static final int ACTION_RETSTR_GET_ALBUM_PATH = 5;
	public static final int ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE = 107;
	public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;
	public static final int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;
	public static final int ACTION_RETSTR_GET_DEVICE_OS_FULLNAME = 106;
	public static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;
	public static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
	public static final int ACTION_RETSTR_GET_IDFA_ORIGINAL = 105;
	public static final int ACTION_RETSTR_GET_IDFV_ORIGINAL = 112;
	public static final int ACTION_RETSTR_GET_IFA = 65;
	/**
	 * Holds 126, the same value as _ACTION_RETSTR_GET_FENVABEX_CHANNEL, so either name reaches the
	 * same case in cpp_action_retstring.
	 */
	public static final int ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME = 126;
	public static final int ACTION_RETSTR_GET_MAC = 66;
	public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;
	public static final int ACTION_RETSTR_GET_UDID = 67;
	public static final int ACTION_RETSTR_IOS_CACHE_PATH = 44;
	public static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
	/**
	 * Notch queries are answered from isNotchScreen and notchProperties, which configNotchScreen
	 * fills after start has posted it to the decor view.
	 */
	private static final int ACTION_RETURN_STR_GET_NOTCH_WIDTH = 1502;
	private static final int ACTION_RETURN_STR_IS_NOTCHSCREEN = 1501;
	public static final int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;
	public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;
	public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;
	public static final int ACTION_VOID_CALLBACK_DIALOG_OK = 7;
	public static final int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;
	public static final int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;
	public static final int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;
	public static final int ACTION_VOID_CHARTBOOST = 31;
	public static final int ACTION_VOID_CONFIRM_QUIT = 16;
	public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;
	public static final int ACTION_VOID_DIALOG_SHOW_WAITING = 9;
	public static final int ACTION_VOID_EXIT_GAME = 139;
	public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;
	public static final int ACTION_VOID_IOS_SHARE_PHOTO = 71;
	public static final int ACTION_VOID_OPEN_URL = 1;
	public static final int ACTION_VOID_RESCAN_ALBUM = 6;
	public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;
	public static final int ACTION_VOID_SENDMAIL = 2;
	public static final int ACTION_VOID_SHOWINFO = 4;
	public static final int ACTION_VOID_TALKING_STOP_PLAYING = 48;
	public static final int ACTION_VOID_TALKING_STOP_RECORD = 46;
	public static final int ACTION_VOID_UMENG = 43;
	public static final int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;
	/**
	 * Orientation answers travel as strings; the orientation query in cpp_action_retstring answers
	 * DEVICE_ORIENTATION_UNKNOWN.
	 */
	private static final String DEVICE_ORIENTATION_FACEDOWN = "2";
	private static final String DEVICE_ORIENTATION_FACEUP = "1";
	private static final String DEVICE_ORIENTATION_LandscapeLeft = "3";
	private static final String DEVICE_ORIENTATION_LandscapeRight = "4";
	private static final String DEVICE_ORIENTATION_Portrait = "5";
	private static final String DEVICE_ORIENTATION_PortraitUpsideDown = "6";
	public static final String DEVICE_ORIENTATION_UNKNOWN = "0";
	/**
	 * Keys of dialogCacheMap. createDialog builds one dialog kind for each of these ids and throws
	 * for any other id.
	 */
	private static final int DIALOG_ID_CONFIRM_QUIT = 6;
	private static final int DIALOG_ID_OK_NO_TITLE = 4;
	private static final int DIALOG_ID_OK_TITLE = 3;
	private static final int DIALOG_ID_WAITING = 5;
	private static final int DIALOG_ID_YESNO_NO_TITLE = 2;
	private static final int DIALOG_ID_YESNO_TITLE = 1;
	/**
	 * The _IAB_ACTION_PLIST_FILE_PATH query joins these into "<files
	 * dir>/store/productInfo.plist".
	 */
	private static final String IAP_FILE_NAME = "productInfo.plist";
	private static final String IAP_FOLDER_PATH = "store";
	private static final float RATIO = 1.77F;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA_GET_PICTURES = 3001;
	public static final int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;
	public static final int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
	public static final int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
	public static final int REQUEST_CODE_SHARE_PHOTO = 3005;
	/**
	 * Yes and no answers for string queries and permission callbacks.
	 */
	protected static final String RET_N = "N";
	protected static final String RET_Y = "Y";
	private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;
	public static final int _ACTION_GET_SDCARD_AVAILABLE_SIZE = 138;
	public static final int _ACTION_REGISTER_METHOD = 4004;
	public static final int _ACTION_REGISTER_NOTIFICATION = 123;
	public static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;
	public static final int _ACTION_RETSTR_ADS_VISIBLE = 36;
	public static final int _ACTION_RETSTR_BACK_PRESSED = 32;
	public static final int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
	public static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;
	public static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;
	public static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
	public static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;
	public static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;
	public static final int _ACTION_RETSTR_GET_IMEI = 152;
	public static final int _ACTION_RETSTR_GET_FENVABEX_CHANNEL = 126;
	public static final int _ACTION_RETSTR_GET_LOCALIZED_STR = 114;
	public static final int _ACTION_RETSTR_GET_MOREGAME_ENABLED = 79;
	public static final int _ACTION_RETSTR_GET_OAID = 151;
	public static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;
	public static final int _ACTION_RETSTR_GET_SYSTEM_LANGUAGE = 113;
	public static final int _ACTION_RETSTR_GET_SYSTEM_LOCALE = 131;
	public static final int _ACTION_RETSTR_GET_TIME_ZONE = 111;
	public static final int _ACTION_RETSTR_HAS_PERMISSION = 6000;
	public static final int _ACTION_RETSTR_INTERSTITIAL_READY = 118;
	public static final int _ACTION_RETSTR_ISADSREMOVED = 39;
	public static final int _ACTION_RETSTR_IS_OFFERWALL_READY = 93;
	public static final int _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION = 136;
	public static final int _ACTION_RETSTR_LOCALE_COUNTRY_CODE = 134;
	public static final int _ACTION_RETSTR_SYSTEM_UPTIME = 80;
	public static final int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
	public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
	public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;
	public static final int _ACTION_VOID_CALLBACK_ADS_CLICK = 122;
	public static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;
	public static final int _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED = 76;
	public static final int _ACTION_VOID_CALLBACK_DOWN_FAILED = 4003;
	public static final int _ACTION_VOID_CALLBACK_DOWN_PROGRESS = 4002;
	public static final int _ACTION_VOID_CALLBACK_DOWN_SUCCESS = 4001;
	public static final int _ACTION_VOID_CALLBACK_GETUSERINFO = 10007;
	public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED = 10009;
	public static final int _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS = 10008;
	public static final int _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS = 109;
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11;
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL = 129;
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE = 10001;
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED = 10003;
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS = 10002;
	public static final int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
	public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL = 121;
	public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_START = 119;
	public static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP = 120;
	public static final int _ACTION_VOID_CALLBACK_LOGIN = 10004;
	public static final int _ACTION_VOID_CALLBACK_LOGIN_FAILED = 10006;
	public static final int _ACTION_VOID_CALLBACK_LOGIN_SUCCESS = 10005;
	public static final int _ACTION_VOID_CALLBACK_LOGOUT = 10010;
	public static final int _ACTION_VOID_CALLBACK_LOGOUT_SUCCESS = 10011;
	public static final int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
	public static final int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;
	public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW = 68;
	public static final int _ACTION_VOID_CALLBACK_OFFERWALL = 91;
	public static final int _ACTION_VOID_CALLBACK_PAUSE_DOWN = 4005;
	public static final int _ACTION_VOID_CALLBACK_PAUSE_SOUND = 94;
	public static final int _ACTION_VOID_CALLBACK_PLAY_VIDEO = 90;
	public static final int _ACTION_VOID_CALLBACK_QQ_SHARE = 10013;
	public static final int _ACTION_VOID_CALLBACK_QZONE_SHARE = 10014;
	/**
	 * Shares the value 10010 with _ACTION_VOID_CALLBACK_LOGOUT.
	 */
	public static final int _ACTION_VOID_CALLBACK_REAL_NAME = 10010;
	public static final int _ACTION_VOID_CALLBACK_REQUEST_PERMISSION = 6002;
	public static final int _ACTION_VOID_CALLBACK_RESUME_SOUND = 95;
	public static final int _ACTION_VOID_CALLBACK_SDK_LOGOUT = 10012;
	public static final int _ACTION_VOID_CALLBACK_SINA_SHARE = 10017;
	public static final int _ACTION_VOID_CALLBACK_START_DOWN = 4000;
	public static final int _ACTION_VOID_CALLBACK_SUBSCRIPTION = 127;
	public static final int _ACTION_VOID_CALLBACK_WECHAT_MOMENTS_SHARE = 10016;
	public static final int _ACTION_VOID_CALLBACK_WECHAT_SHARE = 10015;
	public static final int _ACTION_VOID_CANDY_STORY = 75;
	public static final int _ACTION_VOID_CHECK_IAP_PURCHASE_FINISH = 137;
	public static final int _ACTION_VOID_CHECK_OFFERWALL_REWARD = 96;
	public static final int _ACTION_VOID_CHECK_SUBSRIPTION = 128;
	public static final int _ACTION_VOID_COPY_TXT = 150;
	public static final int _ACTION_VOID_FIRST_TIME_RATE = 124;
	public static final int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;
	public static final int _ACTION_VOID_GIFT_CODE_SHOW_DIALOG = 108;
	public static final int _ACTION_VOID_HIDE_ADS = 13;
	public static final int _ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON = 116;
	protected static final int _ACTION_VOID_HUAWEI_SYNC_IAP = 110;
	public static final int _ACTION_VOID_FENVABEX_CROSS_INTERSTITIAL = 135;
	private static final int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
	private static final int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
	public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;
	private static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;
	public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;
	protected static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;
	protected static final int _ACTION_VOID_MOREGAME_UPDATE = 21;
	public static final int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
	public static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
	public static final int _ACTION_VOID_RATE_PROMPT = 23;
	public static final int _ACTION_VOID_REMOVE_ADS = 35;
	private static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;
	public static final int _ACTION_VOID_REQUEST_PERMISSION = 6001;
	public static final int _ACTION_VOID_RICH_SHARE_PHOTO = 125;
	public static final int _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON = 89;
	public static final int _ACTION_VOID_SHOW_ADS = 12;
	public static final int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;
	public static final int _ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON = 115;
	public static final int _ACTION_VOID_SHOW_OFFERWALL = 92;
	public static final int _ACTION_VOID_SHOW_SHOW_SUBSCRIPTION_INFO = 130;
	public static final int _ACTION_VOID_VIBRATE = 117;
	public static final int _IAB_ACTION_FINISH = 400002;
	public static final int _IAB_ACTION_PLIST_FILE_PATH = 400005;
	public static final int _IAB_ACTION_PURCHASE = 400001;
	public static final int _IAB_ACTION_REFRESH = 400003;
	public static final int _IAB_ACTION_RETRY = 400004;
	/**
	 * onPause sends the background code through callbackPlatform with tag 0 and an empty message.
	 */
	public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
	public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

	/**
	 * Set by start and cleared by onDestroy. The static helpers read them without null checks, so
	 * they may only be called between those two points.
	 */
	public static FFUtilsInterface activityInterface;
	public static Activity activityObj;
	/**
	 * Carries every void action from cpp_actionvoid_callback to handleMessage on the looper of the
	 * thread that called start; it stays null until start has run.
	 */
	protected static Handler handler;

	// android diff platform
	public abstract String getPlatformName();

	public abstract String getStoreName();

	/**
	 * Uses the static tag field as the callback tag.
	 */
	public static void sendMessageToCpp(int action, String param) {
		sendMessageToCpp(action, tag, param);
	}

	public static void sendMessageToCpp(int action, int tag, String param) {
		cppcallback(tag, param, action);
	}

	/**
	 * Native entry taking the tag first, the string second and the action last; the Java-to-native
	 * callbacks in this class end here.
	 */
	private static native void cppcallback(int tag, String vaule, int action);

	public static native String javaActionRetString(int action, String param);

	public static void sendMessageToCppOnlyUnity(int action, String param) {
	}

	/**
	 * onPause sets this to true. onResume clears it only after the subclass resume hook has run,
	 * and isAppPaused reads it.
	 */
	private static boolean isPaused;

	/**
	 * Tag of the most recent void action from native code, -1 until the first one arrives. Dialog
	 * buttons, permission results and login and user-info results reply on it, so a later action
	 * changes where an earlier pending reply goes.
	 */
	private static int lastCallbackTag = -1;
	/**
	 * Copies of lastCallbackTag taken when an AR camera or purchase action is dispatched, so their
	 * replies keep the right tag even after other actions arrive.
	 */
	private static int lastCallbackArCameraTag = -1;
	private static int lastIapCallbackTag = -1;

	public static int tag;

	/**
	 * Wall-clock times of the last onPause and onResume, kept for subclasses.
	 */
	protected long onPausedTime;
	protected long onResumeTime;

	private boolean isMoreGameEventCallbackEnabled = false;

	/**
	 * Holds at most one dialog per dialog id. showDialog replaces the entry for its id, and
	 * clearDialog, run on each pause, dismisses every cached dialog and empties the map.
	 */
	private static HashMap<Integer, Dialog> dialogCacheMap = new HashMap<Integer, Dialog>();

	private CustomCameraDialog cameraDialog;
	private String lastARDialogPromptParams;
	private RelativeLayout relativeLayout;
	/**
	 * The single download task. A new start-download action is ignored while it is still
	 * downloading, and onDestroy cancels it.
	 */
	private DownloadTask task;

	/**
	 * Set by start and returned by getInstance; callbackPlatform and onBackPressed reach the
	 * subclass through it.
	 */
	private static WJUtils singleInstance;
	private static String sNativeVersion;
	private static boolean sNewNativeCode;
	/**
	 * The static block sets this to true only when the analytics configuration class can be
	 * loaded. onPause and onResume check it before touching the analytics agent, so builds without
	 * that library still run.
	 */
	private static boolean supportUMeng;

	static {
		try {
			Class.forName("com.umeng.commonsdk.UMConfigure");
			supportUMeng = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			supportUMeng = false;
		}
	}

	/**
	 * True only when the version reported by native code is exactly "2"; null, empty or any other
	 * value gives false.
	 */
	protected boolean nativeIsV2() {
		return !TextUtils.isEmpty(sNativeVersion) && !"0".equals(sNativeVersion) && "2".equals(sNativeVersion);
	}

	protected String getNativeVersion() {
		return sNativeVersion;
	}

	protected boolean isNewNativeCode() {
		return sNewNativeCode;
	}

	/**
	 * Must run before any action arrives. It records the instance and activity, lays a full-size
	 * RelativeLayout over the first child of the content view to hold splash and video views, and
	 * creates the handler. It then runs the subclass create hook, bumps the open counter and posts
	 * the notch check for later.
	 */
	public void start(FFUtilsInterface utilsInterface) {
		singleInstance = this;

		activityInterface = utilsInterface;
		activityObj = utilsInterface.getActivity();
		ModuleProvider.get().activity = activityObj;
		// 准备一个新的 ViewGroup 用于添加自身的View。
		FrameLayout fl = (FrameLayout) ((ViewGroup) activityObj.findViewById(android.R.id.content)).getChildAt(0);

		relativeLayout = new RelativeLayout(activityObj);
		relativeLayout.setTag("view_frame");
		// The fixed id and tag let other code find this overlay with findViewById or
		// findViewWithTag.
		relativeLayout.setId(R.id.sdk_frame);
		relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		fl.addView(relativeLayout);

		// The handler is made anew on every start. It binds to the looper of the calling
		// thread and to this instance as its callback, so a kept one would serve the old instance.
		handler = new Handler(this);

		this.onActivityCreate();

		// check first open count
		int count = SPUtils.getInstance().getInt("open_count", 0);
		if (count != 2) {
			SPUtils.getInstance().putInt("open_count", count + 1);
		}

		LogUtils.getCONFIG().setLogTag("FashionFantasy");

		// Posted to the decor view, so the notch check runs later on the UI thread, after start
		// has returned, instead of inside it.
		activityObj.getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				configNotchScreen();
			}
		});
	}

	/**
	 * The notch string stays empty when no notch is found, and the notch-width query then returns
	 * "".
	 */
	private static boolean isNotchScreen = false;

	private static String notchProperties = "";

	/**
	 * Reads whether a notch is present and its rectangle from NotchUtils. For a notched screen it
	 * stores the rectangle as "left,top,right,bottom": a rect from 400,0 to 680,80 becomes
	 * "400,0,680,80".
	 */
	private void configNotchScreen() {

		isNotchScreen = NotchUtils.getInstance().isNotchScreen(activityObj.getWindow());
		Rect rect = NotchUtils.getInstance().getNotchProperties(activityObj.getWindow());
		LogUtils.D("notch screen params request start." + isNotchScreen);
		if (isNotchScreen) {
			if (notchProperties != null) {
				notchProperties = rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom;
				LogUtils.D(isNotchScreen + ">>" + notchProperties);
			}
		}

	}

	/**
	 * Only meaningful after start has bumped the counter; before that the first launch still reads
	 * 0, which is also below 2.
	 */
	protected boolean isFirstOpen() {
		int count = SPUtils.getInstance().getInt("open_count", 0);
		return count < 2;
	}

	/**
	 * Returns the instance recorded by the last start, or null before any start.
	 */
	public static WJUtils getInstance() {
		return singleInstance;
	}

	/**
	 * Passes the previous tag along again, so a void action sent this way leaves lastCallbackTag
	 * unchanged.
	 */
	public static void cpp_actionvoid(int action, String param) {
		cpp_actionvoid_callback(action, lastCallbackTag, param);
	}

	/**
	 * Records the tag before posting, so reply code run later by handleMessage reads it. The
	 * action travels as msg.what with its string under the bundle key "param". Needs handler, so
	 * start must already have run.
	 */
	public static void cpp_actionvoid_callback(int action, int tag, String param) {
		lastCallbackTag = tag;
		Message msg = new Message();
		msg.what = action;
		Bundle b = new Bundle();
		b.putString("param", param);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Gives the subclass the first chance to consume the callback; only when
	 * onHandleCallbackToPlatform returns false does it reach native code. getInstance must not be
	 * null here.
	 */
	public static void callbackPlatform(int tag, String msg, int action) {
		if (getInstance().onHandleCallbackToPlatform(tag, msg, action)) {
			return;
		}

		cppcallback(tag, msg, action);
	}

	/**
	 * Packs the notification as "name,json" under action 56 with tag -1. The name
	 * sharePhotoCompleted with an empty json gives "sharePhotoCompleted,".
	 */
	public static void callbackWithNotification(String notificationName, String paramsJsonString) {
		callbackPlatform(-1, notificationName + "," + paramsJsonString, _ACTION_BACK_WITH_NOTIFICATION);
	}

	/**
	 * Sends nothing while lastCallbackTag is still -1, that is, before any void action has carried
	 * a tag; otherwise it replies with action -1.
	 */
	public static void call_cpp_back(String msg) {
		if (WJUtils.lastCallbackTag >= 0)
			callbackPlatform(WJUtils.lastCallbackTag, msg, -1);
	}

	public static void call_cpp_back(int tag, String msg) {
		callbackPlatform(tag, msg, -1);
	}

	public static void call_cpp_back(int tag, String msg, int action) {
		callbackPlatform(tag, msg, action);
	}

	/**
	 * Answers a native query on the caller's thread. A native-version query first stores the
	 * version and marks the native code as new, before any hook runs. The host interface, then the
	 * subclass, then the switch below each get a turn, and the first non-null answer wins. A null
	 * result means nobody handled the action.
	 */
	public static String cpp_action_retstring(int action, String param) {
		// 判断当前native code是否为V2
		if (action == _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION) {
			sNativeVersion = param;
			sNewNativeCode = true;
		}

		String tmpStr = activityInterface.onBeforeHandleRetStringMessage(action, param);
		if (tmpStr != null) {
			return tmpStr;
		}

		tmpStr = WJUtils.getInstance().onHandleRetStringMessage(action, param);
		if (tmpStr != null) {
			return tmpStr;
		}
		switch (action) {
		case WJUtils.ACTION_RETSTR_GET_ALBUM_PATH: {
			return getAlbumPath(param);
		}
		case WJUtils.ACTION_RETSTR_GET_THISAPP_VERSION_NAME: {
			return getThisAppVersionName();
		}
		case WJUtils.ACTION_RETSTR_GET_DEVICE_OS_VERSION: {
			return Build.VERSION.RELEASE;
		}
		// Returns an empty string when no id is available, so native code never receives null for
		// this query.
		case WJUtils.ACTION_RETSTR_GET_IDFV_ORIGINAL: {
			if (OpenUDID_manager.getOpenUDID() != null) {
				return OpenUDID_manager.getOpenUDID();
			}
			return "";
		}
		case WJUtils.ACTION_RETSTR_TEMPORARY_PATH: {
			return WJUtils.getSDCardPath("tmp/");
		}
		case WJUtils.ACTION_RETSTR_GET_IDFA_ORIGINAL: {
			return ModuleProvider.get().application.getDeviceId_2();
		}
		case WJUtils._ACTION_RETSTR_CHECK_NETWORK_AVAILABLE: {
			// Y or N from the active network state; see isInternetConnected.
			return (WJUtils.isInternetConnected()) ? RET_Y : RET_N;
		}
		case WJUtils.ACTION_RETSTR_GET_IFA: {
			return ModuleProvider.get().application.getDeviceId_2();
		}
		case WJUtils.ACTION_RETSTR_GET_DEVICE_MODEL: {
			return getDeviceModel();
		}
		case WJUtils.ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME: {
			return LBChannel.getAppChannel();
		}
		case WJUtils.ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE: {
			return getDeviceModelFullname();
		}
		case WJUtils.ACTION_RETSTR_GET_DEVICE_OS_FULLNAME: {
			return "Android " + Build.VERSION.RELEASE;
		}
		// Fixed answers: these features report as disabled or absent unless a hook above has
		// already answered.
		case _ACTION_RETSTR_GET_MOREGAME_ENABLED: {
			return "0";
		}
		case WJUtils.ACTION_RETSTR_GET_MAC: {
			return getMacSHA1();
		}
		case WJUtils._ACTION_RETSTR_CHECK_WIFI_AVAILABLE: {
			return (isWifiConnected()) ? RET_Y : RET_N;
		}
		case _ACTION_RETSTR_GET_ADS_REAL_SIZE: {
			return "{0,0}";
		}
		case WJUtils._ACTION_RETSTR_GET_ANDROID_PACKAGENAME: {
			return getPackageNameNoSuffix();
		}
		case WJUtils.ACTION_RETSTR_GET_DEVICE_ORIENTATION: {
			return DEVICE_ORIENTATION_UNKNOWN;
		}
		case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME: {
			return LBChannel.getAppChannel();
		}
		case _ACTION_RETSTR_GET_SYSTEM_LANGUAGE: {
			// Locale text such as "en_US", underscore kept; the system-locale query below turns
			// the same value into "en-US".
			return Locale.getDefault().toString();
		}
		case WJUtils._ACTION_RETSTR_GET_TIME_ZONE: {
			return TimeZone.getDefault().getDisplayName();
		}
		case WJUtils._ACTION_RETSTR_GET_LOCALIZED_STR: {
			return getStringResourceByName(param);
		}
		case WJUtils._ACTION_RETSTR_GET_ASSETS_FOLDER_FILES: {
			return getAssetsFolderFiles(param);
		}
		case WJUtils._ACTION_RETSTR_SYSTEM_UPTIME: {
			// 获取从boot到当前的时间:Android特有
			return (SystemClock.elapsedRealtime() / 1000) + "";
		}
		case WJUtils._ACTION_RETSTR_GET_APK_SIGNATURES: {
			return getApkSignatures();
		}
		case _ACTION_RETSTR_GET_SYSTEM_LOCALE: {
			return Locale.getDefault().toString().replaceAll("_", "-");
		}
		// Param is a list of comma-separated permission ids decoded by str2Permission; "1,2"
		// checks camera and audio together. An empty param throws from str2Permission, while ","
		// splits to an empty array and is answered Y.
		case WJUtils._ACTION_RETSTR_HAS_PERMISSION: {
			String[] permissions = str2Permission(param);
			if (permissions != null && permissions.length > 0) {
				boolean hasPermission = PermissionUtils.hasPermissions(activityObj, permissions);
				if (hasPermission)
					return RET_Y;
			} else {
				return RET_Y;
			}
			return RET_N;
		}
		case ACTION_RETSTR_ADCOLONY_IS_READY: {
			return "0";
		}
		case _ACTION_RETSTR_ADS_REALLY_VISIBLE: {
			return RET_N;
		}
		case WJUtils._ACTION_RETSTR_IS_OFFERWALL_READY: {
			return "0";
		}
		case WJUtils.ACTION_RETSTR_GET_UDID: {
			if (OpenUDID_manager.getOpenUDID() != null) {
				return OpenUDID_manager.getOpenUDID();
			}
			return "";
		}
		case _ACTION_RETSTR_ADS_VISIBLE: {
			return RET_N;
		}
		case _ACTION_RETSTR_BACK_PRESSED: {
			return "0";
		}
		case ACTION_RETSTR_GET_DEVICE_TYPE: {
			return "Android";
		}
		// Free bytes of external storage as decimal text, or "0" when there is no writable
		// external storage.
		case _ACTION_GET_SDCARD_AVAILABLE_SIZE: {

			return String.valueOf(getSDCardAvailableSize());
		}
		case WJUtils._ACTION_RETSTR_GET_IMEI: {
			return DeviceUtils.getIMEI();
		}
		// The version was already stored at the top of this method; reaching this case only
		// answers N.
		case _ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION: {
			return RET_N;
		}
		case _ACTION_RETSTR_GET_OAID: {
			return DeviceUtils.getOaid();
		}
		// A files dir of /data/x/files gives /data/x/files/store/productInfo.plist, because
		// getWriteablePath ends in a slash.
		case _IAB_ACTION_PLIST_FILE_PATH: {
			LogUtils.D("file path = " + getWriteablePath() + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME);
			return getWriteablePath() + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
		}
		case ACTION_RETURN_STR_IS_NOTCHSCREEN:
			return isNotchScreen ? RET_Y : RET_N;
		case ACTION_RETURN_STR_GET_NOTCH_WIDTH:
			return notchProperties;
		}

		return null;
	}

	/**
	 * Checks each meta-data key in order and stops at the first missing or empty one. It alerts
	 * that key's name and returns false, and later keys go unchecked. An empty key list returns
	 * true.
	 */
	protected boolean checkedKey(String... keys) {

		for (String key : keys) {
			String value = MetaDataUtils.getStringValue(key);
			if (value == null || value.length() == 0) {
				WJUtils.alert("ERROR", "Please put Value " + "\"" + key + "\"" + " in meta-data");
				return false;
			}
		}

		return true;
	}

	/**
	 * Looks up a string resource of this package by name. An unknown name gives id 0, for which
	 * getString throws Resources.NotFoundException back to the caller.
	 */
	private static String getStringResourceByName(String resourceName) {
		String packageName = getPackageName();
		int resId = activityObj.getResources().getIdentifier(resourceName, "string", packageName);
		return activityObj.getResources().getString(resId);
	}

	/**
	 * Builds the path under the external storage root and creates the folders when they are
	 * absent. "tmp/" gives root + "/tmp/", trailing slash kept. A failed mkdirs is not reported.
	 */
	public static String getSDCardPath(String path) {

		String realPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
		File f = new File(realPath);
		if (!f.exists())
			f.mkdirs();
		return realPath;
	}

	/**
	 * The path argument is not read; the answer is this app's external pictures folder.
	 */
	public static String getAlbumPath(String path) {

		File file = activityObj.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		return file.getAbsolutePath();
	}

	/**
	 * Returns "unknow" when the package cannot be found.
	 */
	public static String getThisAppVersionName() {
		try {
			return activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "unknow";
		}
	}

	public static String getPackageName() {
		return activityObj.getPackageName();
	}

	/**
	 * Returns the same value as getPackageName; nothing is stripped.
	 */
	public static String getPackageNameNoSuffix() {
		return activityObj.getPackageName();
	}
	
	/**
	 * Divides the long side of the default display by the short side, so orientation does not
	 * matter. A 2340x1080 screen gives about 2.17 and counts, while 1920x1080 gives about 1.78 and
	 * does not, since the cut-off is 1.8.
	 */
	private static boolean isAllScreenDevice(Context context) {

		boolean isAllScreenDevice = false;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			float width, height;
			if (dm.widthPixels > dm.heightPixels) {
				width = dm.widthPixels;
				height = dm.heightPixels;
			} else {
				width = dm.heightPixels;
				height = dm.widthPixels;
			}
			// long side divided by short side
			float ratio = width / height;

			Log.d("utils", "ratio is " + ratio);
			isAllScreenDevice = ratio >= 1.8f;
		}
		
		return isAllScreenDevice;
	}

	/**
	 * Always ends with a slash, so callers append file names directly.
	 */
	public static String getWriteablePath() {
		return activityObj.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * Uses the app's external downloads folder when external storage is mounted or not removable,
	 * and internal files otherwise. Downloads started by handleMessage are written here.
	 */
	private String getDiskCacheDir(Context context) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		} else {
			cachePath = context.getFilesDir().getAbsolutePath();
		}
		return cachePath;
	}

	/**
	 * Puts the text on the clipboard as plain text. Any failure, such as a missing clipboard
	 * service, returns false instead of throwing.
	 */
	private boolean copyTxt(String str) {

		try {
			ClipboardManager clipboard = (ClipboardManager) activityObj
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Label", str);
			clipboard.setPrimaryClip(clip);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs on the handler's looper once for each void action. The host interface, then the
	 * subclass, may consume the message first; only after that is the bundle string read and the
	 * code dispatched. Returns true for every code, known or not, except a download request with
	 * too few fields.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (this.activityInterface.onBeforeHandleMessage(msg))
			return true;
		if (this.onHandleMessage(msg))
			return true;
		final String param = msg.getData().getString("param");
		switch (msg.what) {

		case ACTION_VOID_GAME_INIT_COMPLETE: {
			this.gameInitComplete();
			return true;
		}
		case _ACTION_VOID_VIBRATE: {
			vibrateDevice();
			return true;
		}
		case ACTION_VOID_OPEN_URL: {
			GameUtils.openUrl(activityObj, param);
			return true;
		}
		case ACTION_VOID_SENDMAIL: {
			sendMail(param);
			return true;
		}
		case ACTION_VOID_SHOWINFO: {
			Toast.makeText(activityObj, param, Toast.LENGTH_LONG).show();
			return true;
		}
		// These four share one parser; actionShowDialog picks the dialog kind from msg.what.
		case ACTION_VOID_CALLBACK_DIALOG_OK:
		case ACTION_VOID_DIALOG_SHOW_WAITING:
		case ACTION_VOID_CALLBACK_DIALOG_YESNO:
		case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS: {
			this.actionShowDialog(msg.what, param);
			return true;
		}
		case ACTION_IOS_SAVEPHOTO_TO_ALBUM: {
			// Shows a fixed localized message; param is not used.
			WJUtils.showMsgDialog(activityObj.getResources().getString(R.string.savetoalbum_msg));
			return true;
		}
		case ACTION_VOID_DIALOG_HIDE_WAITING: {
			// Hides the cached waiting dialog but keeps it in the map; clearDialog on the next
			// pause dismisses it.
			hideDialog(DIALOG_ID_WAITING);
			return true;
		}
		case _ACTION_VOID_COPY_TXT: {
			if (!param.isEmpty()) {
				this.copyTxt(param);
			}
			return true;
		}
		case ACTION_VOID_RESCAN_ALBUM: {
			MediaScannerConnection.scanFile(activityObj, new String[] { getAlbumPath("") }, null, null);
			return true;
		}
		case ACTION_VOID_CONFIRM_QUIT: {

			// A subclass can block the quit prompt by overriding canExitGame to return false.
			if (this.canExitGame()) {
				this.confirmQuit();
			}

			return true;
		}
		case ACTION_VOID_RESCAN_MEDIA_FILE: {
			MediaScannerConnection.scanFile(activityObj, new String[] { param }, null, null);
			return true;
		}
		case _ACTION_VOID_CALLBACK_INAPP_PURCHASE: {
			// Copied so the purchase result still reaches this request even if other actions
			// change lastCallbackTag in the meantime.
			lastIapCallbackTag = lastCallbackTag;
			this.requestIap(param);
			return true;
		}
		case _ACTION_VOID_CALLBACK_ARCAMERA: {
			lastCallbackArCameraTag = lastCallbackTag;
			this.showARDialogPrompt(param);
			return true;
		}
		case _ACTION_VOID_CALLBACK_START_DOWN: {
			/***
			 * param : str ： str ： str ： 1,2,3分别是下载地址，下载完成后文件的名字 这里需要提供userid
			 */
			LogUtils.D("param = " + param);
			// Expects at least three comma-separated fields, which are handed in order to
			// DownloadTask; with fewer, the message is reported as unhandled.
			String[] params = param.split(",");
			if (params.length < 3) {
				LogUtils.E("params length < 2 , this action must > 2");
				return false;
			}
			// Only one download runs at a time; a repeated request while it is running is accepted
			// and dropped.
			if (task != null && task.isDownloading()) {
				LogUtils.D("task isDownloading");
				return true;
			}
			// The user id comes from the subclass hook, not from the switch in
			// cpp_action_retstring. The IDFA query is tried first and the IDFV query when that is
			// empty; without an override both return null.
			String userID = getInstance().onHandleRetStringMessage(ACTION_RETSTR_GET_IDFA_ORIGINAL, "");
			// 如果userId获取不到则获取IDFV
			if (TextUtils.isEmpty(userID)) {
				userID = getInstance().onHandleRetStringMessage(ACTION_RETSTR_GET_IDFV_ORIGINAL, "");
			}

			// Progress, success and failure are forwarded to native code through JniHelper; pause
			// and cancel are only logged.
			task = new DownloadTask(userID, params[0], params[1], params[2], getDiskCacheDir(activityObj),
					new DownloadListner() {
						@Override
						public void onFinished(String data) {
							LogUtils.D("down file success path = " + data);
							JniHelper.dowanloadSuccess(data);
						}

						@Override
						public void onProgress(String progress) {
							LogUtils.D("down task progress = ");
							JniHelper.dowanloadProgress(progress);
						}

						@Override
						public void onPause() {
							LogUtils.D("down task pause");
						}

						@Override
						public void onCancel() {
							LogUtils.D("down task cancel");
						}

						@Override
						public void onError(String error) {
							JniHelper.dowanloadFailed(error);
						}
					});
			task.start();
		}
			return true;
		case _ACTION_VOID_CALLBACK_PAUSE_DOWN: {
			// Pausing when no task exists does nothing.
			if (task != null) {
				task.pause();
			}
		}
			return true;
		case _ACTION_VOID_REQUEST_PERMISSION: {
			if (TextUtils.isEmpty(param)) {
				// param null error
				return true;
			}
			this.requestPermission(param);
			return true;
		}
		case WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE: {
			this.requestIapOnline(param);
			return true;
		}
		case ACTION_VOID_UPLOAD_PHOTO_FACEBOOK: {
			this.uploadPhotoToFacebook(param);
			return true;
		}
		case _ACTION_VOID_CALLBACK_PLAY_VIDEO: {
			this.playVideo(param);
			return true;
		}
		case ACTION_VOID_EXIT_GAME: {
			this.exitGame();
			return true;
		}
		default:
			return true;

		}
	}

	/**
	 * Splits param on '|'. One field gives a message-only dialog; two or more are the title,
	 * message and up to three button labels. For "Title|Body" the title and text are set, reading
	 * the third field throws and is caught, and the labels stay empty. "Hello" alone gives an OK
	 * dialog without a title.
	 */
	private void actionShowDialog(int action, String param) {

		boolean yesno = false;
		String title = "";
		String text = "";
		String yes = "";
		String no = "";
		String skip = "";

		String[] params = param.split("\\|");
		if (params.length > 0) {
			try {
				if (params.length == 1) {
					text = params[0];
				} else {
					yesno = true;
					title = params[0];
					text = params[1];
					yes = params[2];
					no = params[3];
					skip = params[4];
				}
			} catch (Exception e) {
				// missing button labels stay empty
			}
		}

		// yesno here only means that a title field was present; it selects the titled dialog id.
		switch (action) {
		case ACTION_VOID_CALLBACK_DIALOG_OK:
			this.showDialog((yesno) ? DIALOG_ID_OK_TITLE : DIALOG_ID_OK_NO_TITLE, title, text);
			break;
		case ACTION_VOID_DIALOG_SHOW_WAITING:
			this.showDialog(DIALOG_ID_WAITING, title, text);
			break;
		case ACTION_VOID_CALLBACK_DIALOG_YESNO:
			this.showDialog((yesno) ? DIALOG_ID_YESNO_TITLE : DIALOG_ID_YESNO_NO_TITLE, title, text);
			break;
		case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
			this.showDialog3Buttons(title, text, yes, no, skip);
			break;
		}
	}

	/**
	 * Null unless external storage is mounted and its root is writable.
	 */
	public static String getExternalStoragePath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist && Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}else {
			return null;
		}
	}

	/**
	 * Available bytes are available blocks times block size: 1,000,000 blocks of 4096 bytes give
	 * 4,096,000,000. The long variants are used from API 18 on, and older releases use the int
	 * getters.
	 */
	public static long getAvailableStore(String filePath) {
		StatFs statFs = new StatFs(filePath);// 这里传入的参数是要筛选的那个盘的根目录路径
		// 获得Sd卡上每个block的size
		long blockSize;
		// API18开始，bolck上加入LONG
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = statFs.getBlockSizeLong();
		} else {
			blockSize = statFs.getBlockSize();
		}
		long availableBlock;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			availableBlock = statFs.getAvailableBlocksLong();
		} else {
			availableBlock = statFs.getAvailableBlocks();
		}
		return availableBlock * blockSize;
	}
	
	/**
	 * Returns 0 when getExternalStoragePath gives null, so the storage query never fails on a
	 * missing card.
	 */
	public static long getSDCardAvailableSize() {
		if(getExternalStoragePath() != null) {
			return getAvailableStore(getExternalStoragePath()); 
		}else {
			return 0;
		}
	}

	/**
	 * Requests the decoded permissions at runtime with the default rationale. A grant replies Y. A
	 * denial replies N, unless some permission is denied permanently, in which case the settings
	 * dialog decides the reply. Every reply uses lastCallbackTag, so it goes to whichever void
	 * action came last.
	 */
	private void requestPermission(String param) {

		String[] permissions = str2Permission(param);

		PermissionUtils.with(getActivity()).runtime().permission(permissions).rationale(new RuntimeDefaultRationale())
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> data) {
						requestPermissionSuccess();
					}
				}).onDenied(new Action<List<String>>() {
					@Override
					public void onAction(List<String> data) {
						if (PermissionUtils.hasAlwaysDeniedPermission(getActivity(), data)) {
							showSettingDialog(getActivity(), data);
						} else {
							requestPermissionFailed();
						}
					}
				}).start();
	}

	/**
	 * Lists the readable names of the permissions in the message. Setting opens system settings
	 * and, on return, replies Y only if every listed permission is now held; Cancel replies N. The
	 * dialog cannot be cancelled any other way.
	 */
	protected void showSettingDialog(Activity context, final List<String> permissions) {
		List<String> permissionNames = Permission.transformText(context, permissions);
		String message = context.getString(R.string.msg_permission_rationale_always_failed,
				TextUtils.join("\n", permissionNames));

		new NoNavigationDialog.MyBuilder(context).setCancelable(false).setTitle(R.string.dialog_title_permission_rationale)
				.setMessage(message).setPositiveButton(R.string.dialog_button_setting, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PermissionUtils.with(getActivity()).runtime().setting()
								.onComeback(new Setting.Action() {
									@Override
									public void onAction() {
										if (PermissionUtils.hasPermissions(getActivity(), permissions.toArray(new String[permissions.size()]))) {
											requestPermissionSuccess();
										} else {
											requestPermissionFailed();
										}
									}
								}).start();
					}
				}).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermissionFailed();
					}
				}).show();

	}

	/**
	 * Maps each comma-separated id to a permission: 1 camera, 2 record audio, 3 read and 4 write
	 * external storage, 5 phone state, 6 coarse and 7 fine location. "1,4" gives camera then write
	 * storage. An unknown id leaves null in its slot, a non-number throws NumberFormatException
	 * and an empty param throws IllegalArgumentException.
	 */
	public static String[] str2Permission(String param) throws NumberFormatException, IllegalArgumentException {

		if (TextUtils.isEmpty(param)) {
			throw new IllegalArgumentException("permission param is null.");
		}

		String[] permissionStrs = param.split(",");
		String[] permissions = new String[permissionStrs.length];

		int id;
		for (int i = 0; i < permissionStrs.length; ++i) {
			id = Integer.parseInt(permissionStrs[i]);
			switch (id) {
			case 1:
				permissions[i] = Manifest.permission.CAMERA;
				break;
			case 2:
				permissions[i] = Manifest.permission.RECORD_AUDIO;
				break;
			case 3:
				permissions[i] = Manifest.permission.READ_EXTERNAL_STORAGE;
				break;
			case 4:
				permissions[i] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				break;
			case 5:
				permissions[i] = Manifest.permission.READ_PHONE_STATE;
				break;
			case 6:
				permissions[i] = Manifest.permission.ACCESS_COARSE_LOCATION;
				break;
			case 7:
				permissions[i] = Manifest.permission.ACCESS_FINE_LOCATION;
				break;
			default:
				permissions[i] = null;
				break;
			}
		}

		return permissions;
	}

	/**
	 * Dismisses any dialog shown under the same id, then creates a fresh one with the new texts,
	 * caches it and shows it. The navigation-bar change is applied after show.
	 */
	private void showDialog(int id, String title, String text) {

		Dialog dialog = dialogCacheMap.get(Integer.valueOf(id));
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialogCacheMap.remove(dialog);
		}

		dialog = createDialog(id, title, text);
		dialogCacheMap.put(Integer.valueOf(id), dialog);
		dialog.show();
		wrapperDialog(dialog);

	}

	/**
	 * Hides without dismissing, so the dialog stays cached until clearDialog dismisses it.
	 */
	private static void hideDialog(int id) {

		Dialog dialog = dialogCacheMap.get(Integer.valueOf(id));
		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}
	}

	/**
	 * Dismisses every cached dialog that is still showing and empties the map; onPause calls it,
	 * so cached dialogs do not survive a pause. Dialogs from showDialog3Buttons, alert and the AR
	 * prompt are not in the map and are left alone.
	 */
	private static void clearDialog() {

		Set<Integer> set = dialogCacheMap.keySet();
		for (Iterator<Integer> it = set.iterator(); it.hasNext();) {
			Integer i = it.next();
			Dialog dialog = dialogCacheMap.get(i);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		dialogCacheMap.clear();
	}

	/**
	 * Builds the dialog for one id. Yes/no dialogs reply "Y" or "N" and OK dialogs reply "O"
	 * through call_cpp_back on lastCallbackTag, with a cancel counted as N or O. The quit dialog
	 * calls exitGame on yes and does nothing on no. The waiting dialog is an indeterminate
	 * progress dialog that neither back nor outside touches can close.
	 */
	private Dialog createDialog(final int id, String title, String text) {
		Dialog dialog = null;

		{

			switch (id) {

			case DIALOG_ID_CONFIRM_QUIT: {
				dialog = new android.app.AlertDialog.Builder(activityObj).setTitle(title).setMessage(text).setPositiveButton(
						activityObj.getResources().getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								exitGame();
							}
						}).setNegativeButton(activityObj.getResources().getString(R.string.dialog_button_no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).setCancelable(false).create();
				break;
			}
			case DIALOG_ID_YESNO_TITLE:
			case DIALOG_ID_YESNO_NO_TITLE: {

				String yesLabel = activityObj.getApplicationContext().getString(R.string.yes_button_text);
				String noLabel = activityObj.getApplicationContext().getString(R.string.no_button_text);

				dialog = new android.app.AlertDialog.Builder(activityObj).setTitle(title).setMessage(text)
						.setPositiveButton(yesLabel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								call_cpp_back("Y");
							}
						}).setNegativeButton(noLabel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								call_cpp_back("N");
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								call_cpp_back("N");
							}
						}).setCancelable(false).create();
				break;
			}
			case DIALOG_ID_OK_TITLE:
			case DIALOG_ID_OK_NO_TITLE: {

				String okLabel = activityObj.getApplicationContext().getString(R.string.ok_button_text);
				dialog = new android.app.AlertDialog.Builder(activityObj).setTitle(title).setMessage(text)
						.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								call_cpp_back("O");
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								call_cpp_back("O");
							}
						}).setCancelable(false).create();
				break;
			}

			case DIALOG_ID_WAITING: {
				dialog = new ProgressDialog(activityObj);
				dialog.setTitle(title);
				((ProgressDialog) dialog).setMessage(text);
				((ProgressDialog) dialog).setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				break;
			}

			default: {
				throw new RuntimeException("unimplement createDialog Id: " + id);
			}
			}
		}

		return dialog;
	}

	/**
	 * Hook for subclasses; returning false suppresses the quit confirmation.
	 */
	protected boolean canExitGame() {
		return true;
	}

	/**
	 * Finishes the activity if one is still held.
	 */
	protected void exitGame() {
		if (activityObj != null) {
			activityObj.finish();
		}

	}

	/**
	 * Reapplies the title from the bundle to any dialog, and the message only to AlertDialog
	 * instances.
	 */
	private static void prepareDialog(int id, Dialog dialog, Bundle bundle) {

		String title = bundle.getString("title");

		dialog.setTitle(title);

		if (dialog instanceof AlertDialog) {
			final AlertDialog alertDialog = (AlertDialog) dialog;
			String text = bundle.getString("text");
			alertDialog.setMessage(text);
		}
	}

	/**
	 * Posted to the handler. "Title|Message" shows both, a single field shows only a message, and
	 * fields after the second are ignored.
	 */
	public static void showMsgDialog(final String param) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String[] params = param.split("\\|");
				if (params.length > 1) {
					WJUtils.alert(params[0], params[1]);
				} else {
					WJUtils.alert(null, params[0]);
				}
			}
		});
	}

	/**
	 * Field 0 of the '|'-separated param is skipped. Field 1 is the image path and field 2, when
	 * present, the message text; sharing uses the localized share title and an empty subject.
	 */
	public void uploadPhotoToFacebook(String param) {
		String[] params = param.split("\\|");
		String path = params[1];
		String message = "";
		if (params.length >= 3) {
			message = params[2];
		}
		shareMsg(activityObj.getApplicationContext().getString(R.string.share_title), "", message, path);
	}

	/**
	 * An existing image file is first handed to the media scanner, and the chooser is launched
	 * from the scan callback so it can attach the scanned content Uri. handled stops a second
	 * launch below. Text alone launches at once as text/plain. A path that is not an existing file
	 * also launches at once, with no type set. When no app can take the intent, a toast is shown.
	 */
	public void shareMsg(final String activityTitle, final String msgTitle, final String msgText,
			final String imgPath) {
		try {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
			intent.putExtra(Intent.EXTRA_TEXT, msgText);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			boolean handled = false;
			if (imgPath != null && !imgPath.equals("")) {
				File f = new File(imgPath);

				if (f != null && f.exists() && f.isFile()) {

					String attachmentType = "image/jpeg";
					// A ".png" suffix selects image/png; any other name is sent as JPEG.
					if (imgPath.endsWith(".png")) {
						attachmentType = "image/png";
					}

					intent.setType(attachmentType);
					handled = true;

					MediaScannerConnection.scanFile(activityObj, new String[] { imgPath }, null,
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.putExtra(Intent.EXTRA_STREAM, uri);
									try {
										activityObj.startActivityForResult(Intent.createChooser(intent, activityTitle),
												REQUEST_CODE_SHARE_PHOTO);
									} catch (Exception e) {
										String exceptionMsg = activityObj.getApplicationContext()
												.getString(R.string.no_app_for_action);
										Toast.makeText(activityObj, exceptionMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			} else {

				intent.setType("text/plain");
			}
			if (!handled)
				activityObj.startActivityForResult(Intent.createChooser(intent, activityTitle),
						REQUEST_CODE_SHARE_PHOTO);

		} catch (Exception e) {
			String exceptionMsg = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
			Toast.makeText(activityObj, exceptionMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens url with a view intent. Links starting with "market" or "appmarket" are replaced by
	 * the details page of this package. A package-name suffix can pin the intent to one store app
	 * and choose the store name for the error toast; a package ending in ".mi" selects its own
	 * store app. A failure, such as that store app being absent, shows the toast instead of
	 * throwing.
	 */
	public static void openURL(String url) {

		String storeName = activityObj.getResources().getString(R.string.str_appstore_name_default);
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW);

			Uri dest = Uri.parse(url);
			if (url.startsWith("appmarket") || url.startsWith("market")) {
				dest = Uri.parse("market://details?id=" + getPackageName());

				if (getPackageName().endsWith("huawei")) {
					browser.setPackage("com.huawei.appmarket");
					storeName = activityObj.getResources().getString(R.string.str_appstore_name_huawei);
				} else if (getPackageName().endsWith("nearme.gamecenter")) {
					browser.setPackage("com.oppo.market");
					storeName = activityObj.getResources().getString(R.string.str_appstore_name_oppo);
				} else if (getPackageName().endsWith(".mi")) {
					browser.setPackage("com.xiaomi.market");
					storeName = activityObj.getResources().getString(R.string.str_appstore_name_mi);
				} else if (getPackageName().endsWith(".vivo")) {
					browser.setPackage("com.bbk.appstore");
					storeName = activityObj.getResources().getString(R.string.str_appstore_name_vivo);
				} else if (getPackageName().endsWith(".m4399")) {
					browser.setPackage("com.m4399.gamecenter");
					storeName = activityObj.getResources().getString(R.string.str_appstore_name_4399);
				}
			}
			browser.setData(dest);
			activityObj.startActivity(browser);
		} catch (Exception e) {
			e.printStackTrace();
			String interMsg = String.format(activityObj.getResources().getString(R.string.str_inter_intent_failed),
					storeName);

			Toast.makeText(activityObj.getApplicationContext(), interMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads "to|subject|body|attachment". An empty first field means no recipient, and missing
	 * trailing fields stay null. "|Hi|Body" gives no recipient, subject "Hi", body "Body" and no
	 * attachment.
	 */
	public static void sendMail(String param) {
		String[] mailParams = param.split("\\|");

		String to = null;
		if (!"".equals(mailParams[0])) {
			to = mailParams[0];
		}

		String subject = null;
		if (mailParams.length >= 2) {
			subject = mailParams[1];
		}

		String body = null;
		if (mailParams.length >= 3) {
			body = mailParams[2];
		}

		String attachment = null;
		if (mailParams.length >= 4) {
			attachment = mailParams[3];
		}

		String[] mailTo = null;
		if (to != null) {
			mailTo = new String[] { to };
		}

		sendMail(mailTo, subject, body, attachment);
	}

	/**
	 * Uses ACTION_SENDTO only for one particular channel value with no attachment, and ACTION_SEND
	 * otherwise. An existing attachment sets an image type and is scanned first, so its content
	 * Uri is attached before the chooser opens. Otherwise the chooser opens at once as text/plain.
	 * Failures show a toast.
	 */
	public static void sendMail(String[] mailto, final String subject, final String body, final String attachment) {
		try {
			final Intent intentMail = new Intent();
			if ("OPPO".equals(ModuleProvider.get().application.currentChannel) && attachment == null) {
				intentMail.setAction(Intent.ACTION_SENDTO);
			} else {
				intentMail.setAction(Intent.ACTION_SEND);
			}
			boolean handled = false;
			if (mailto != null) {
				intentMail.putExtra(Intent.EXTRA_EMAIL, mailto);
			}
			if (subject != null) {
				intentMail.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (body != null) {
				intentMail.putExtra(Intent.EXTRA_TEXT, body);
			}
			intentMail.setType("text/plain");
			if (attachment != null) {
				final File f = new File(attachment);
				if (f != null && f.exists() && f.isFile()) {
					String attachmentType = "image/jpeg";
					if (attachment.endsWith(".png")) {
						attachmentType = "image/png";
					}
					intentMail.setType(attachmentType);
					handled = true;
					MediaScannerConnection.scanFile(activityObj, new String[] { attachment }, null,
							new MediaScannerConnection.OnScanCompletedListener() {

								@Override
								public void onScanCompleted(String path, Uri uri) {
									intentMail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intentMail.putExtra(Intent.EXTRA_STREAM, uri);
									try {
										String title = activityObj.getApplicationContext()
												.getString(R.string.mail_title);
										activityObj.startActivity(Intent.createChooser(intentMail, title));
									} catch (Exception e) {
										String exceptionMsg = activityObj.getApplicationContext()
												.getString(R.string.no_app_for_action);
										Toast.makeText(activityObj, exceptionMsg, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
			if (!handled) {
				String title = activityObj.getApplicationContext().getString(R.string.mail_title);
				activityObj.startActivity(Intent.createChooser(intentMail, title));
			}
		} catch (Exception e) {
			String exceptionMsg = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
			Toast.makeText(activityObj, exceptionMsg, Toast.LENGTH_SHORT).show();
		}
	}

	public void onStart() {
		this.onActivityStart();
	}

	/**
	 * Stamps the pause time, dismisses the camera dialog, tells the platform the app went to the
	 * background and drops cached dialogs. It then runs the subclass hook and reports to analytics
	 * only when that library is present and initialized.
	 */
	public void onPause() {
		

		onPausedTime = System.currentTimeMillis();
		isPaused = true;

		if (cameraDialog != null) {
			cameraDialog.dismiss();
		}

		WJUtils.callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND);

		clearDialog();
		this.onActivityPause();

		if (supportUMeng && UMConfigure.isInit)
			MobclickAgent.onPause(activityObj);
	}

	/**
	 * The subclass hook runs before isPaused is cleared, so during the hook the app still reads as
	 * paused.
	 */
	public void onResume() {
		onResumeTime = System.currentTimeMillis();

		this.onActivityResume();
		isPaused = false;

		if (supportUMeng && UMConfigure.isInit)
			MobclickAgent.onResume(activityObj);
	}

	/**
	 * Raises the overlay so splash and video views stay above the game view whenever focus
	 * changes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		relativeLayout.bringToFront();
	}

	public void onStop() {
		this.onActivityStop();
	}

	/**
	 * Sends the quit action to native code while the statics are still set, then clears the
	 * activity and interface and cancels any download. Static helpers that read activityObj must
	 * not be used after this.
	 */
	public void onDestroy() {
		WJUtils.call_cpp_back(0, "", ACTION_VOID_CONFIRM_QUIT);
		activityObj = null;
		activityInterface = null;
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Subclass hooks: create runs inside start, and the others run from the matching lifecycle
	 * method of this class.
	 */
	protected abstract void onActivityCreate();

	protected abstract void onActivityStart();

	protected abstract void onActivityResume();

	protected abstract void onActivityPause();

	protected abstract void onActivityStop();

	protected abstract String getPlatformMoreGameUrl();

	public abstract void extractObbFile();

	public abstract void registerNotification();

	/**
	 * The native init-complete action ends the splash, subject to the minimum display time in
	 * hideSplashView.
	 */
	private void gameInitComplete() {
		LogUtils.D("Game Init Complete Triggered.");
		this.hideSplashView();
	}

	/**
	 * A splash stays up for at least splashViewDelay ms counted from splashStartTime;
	 * hideSplashView reads both.
	 */
	private View splashView;
	private static boolean splashIsShowing;
	private static long splashViewDelay;
	private static long splashStartTime;

	/**
	 * Hides any earlier splash, inflates the splash layout into the overlay at full size and
	 * starts the 3000 ms minimum display. A resourceId above 0 replaces the image. The health
	 * notice rows show only when requested. A game code is shown unless it is empty or "****".
	 */
	public void showSplashView(int resourceId, boolean isSupportHealthNotice, String gameCode) {

		splashIsShowing = true;

		releaseSplashView();

		LayoutInflater inflater = LayoutInflater.from(activityObj);
		splashView = inflater.inflate(R.layout.fenvabex_splash_layout, null);

		TextView notice = (TextView) splashView.findViewById(R.id.tv_notice_title);
		TextView noticeContent = (TextView) splashView.findViewById(R.id.tv_notice);
		TextView gameCodeTv = (TextView) splashView.findViewById(R.id.tv_game_code);

		if (resourceId > 0) {
			ImageView imageView = (ImageView) splashView.findViewById(R.id.imageView);
			imageView.setImageResource(resourceId);
		}

		if (!isSupportHealthNotice) {
			noticeContent.setVisibility(View.GONE);
			notice.setVisibility(View.GONE);
		} else {
			noticeContent.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(gameCode) && !"****".equals(gameCode)) {
			gameCodeTv.setText(gameCode);
		}

		relativeLayout.addView(splashView);

		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		splashView.setLayoutParams(lp);

		splashViewDelay = 3000;
		splashStartTime = System.currentTimeMillis();

	}

	/**
	 * Same as the three-argument form, with the given color string applied to the three text
	 * views; Color.parseColor throws IllegalArgumentException for a string it cannot parse.
	 */
	public void showSplashView(int resourceId, boolean isSupportHealthNotice, String gameCode, String healthTextColor) {

		splashIsShowing = true;

		releaseSplashView();

		LayoutInflater inflater = LayoutInflater.from(activityObj);
		splashView = inflater.inflate(R.layout.fenvabex_splash_layout, null);

		TextView notice = (TextView) splashView.findViewById(R.id.tv_notice_title);
		notice.setTextColor(Color.parseColor(healthTextColor));
		TextView noticeContent = (TextView) splashView.findViewById(R.id.tv_notice);
		noticeContent.setTextColor(Color.parseColor(healthTextColor));
		TextView gameCodeTv = (TextView) splashView.findViewById(R.id.tv_game_code);
		gameCodeTv.setTextColor(Color.parseColor(healthTextColor));

		if (resourceId > 0) {
			ImageView imageView = (ImageView) splashView.findViewById(R.id.imageView);
			imageView.setImageResource(resourceId);
		}

		if (!isSupportHealthNotice) {
			noticeContent.setVisibility(View.GONE);
			notice.setVisibility(View.GONE);
		} else {
			noticeContent.setVisibility(View.VISIBLE);
			notice.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(gameCode) && !"****".equals(gameCode)) {
			gameCodeTv.setText(gameCode);
		}

		relativeLayout.addView(splashView);

		android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		splashView.setLayoutParams(lp);

		splashViewDelay = 3000;
		splashStartTime = System.currentTimeMillis();

	}

	/**
	 * Waits out the rest of the minimum display time. A splash shown 1200 ms ago with a 3000 ms
	 * delay waits 1800 ms; once the delay is past, the value is negative and the runnable runs
	 * without waiting. With no splash view it only hides the waiting dialog; otherwise it fades
	 * the view out over 500 ms before releasing it.
	 */
	public void hideSplashView() {
		long hideDelay = splashViewDelay - (System.currentTimeMillis() - splashStartTime);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// no splash shown: only hide the waiting dialog
				if (splashView == null) {
					// Posted as a void action with the current tag, so lastCallbackTag does not
					// change; param stays null because this case does not read it.
					cpp_actionvoid(ACTION_VOID_DIALOG_HIDE_WAITING, null);
					onSplashClosed();
					return;
				}

				splashView.clearAnimation();
				AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0f);
				fadeOut.setDuration(500);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						releaseSplashView();
						onSplashClosed();
					}
				});
				splashView.startAnimation(fadeOut);
			}
		}, hideDelay);
	}

	private void onSplashClosed() {
		splashIsShowing = false;
	}

	/**
	 * Makes the view invisible and drops the reference; the view itself stays inside the overlay.
	 */
	private void releaseSplashView() {
		if (splashView == null) {
			return;
		}
		splashView.setVisibility(View.INVISIBLE);
		splashView = null;
	}

	public abstract void unRegisterIap();

	public abstract void registerIap();

	/**
	 * Default answer for the back-key query; subclasses override it.
	 */
	public String onBackKeyPressed() {
		return "0";
	}

	/**
	 * Subclass hook consulted by cpp_action_retstring before its switch and by the download code
	 * for user ids; null means not handled.
	 */
	public String onHandleRetStringMessage(int action, String param) {
		return null;
	}

	/**
	 * Subclass hook that sees every void action before the switch in handleMessage; returning true
	 * ends handling there.
	 */
	protected boolean onHandleMessage(Message msg) {
		return false;
	}

	/**
	 * Subclass hook; returning true keeps callbackPlatform from passing the callback to native
	 * code.
	 */
	protected boolean onHandleCallbackToPlatform(int tag, String msg, int action) {
		return false;
	}

	protected abstract void requestIap(String productIdstring);

	/**
	 * Empty by default; subclasses override it for online purchases.
	 */
	protected void requestIapOnline(String productId) {

	}

	public void requestIapServerValidation(String param) {

	}

	/**
	 * Goes through showDialog, so the quit dialog is cached and closes on the next pause.
	 */
	private void confirmQuit() {

		showDialog(DIALOG_ID_CONFIRM_QUIT, activityObj.getResources().getString(R.string.quit_dialog_title),
				activityObj.getResources().getString(R.string.quit_dialog_text));

	}

	/**
	 * "a/b/c.png" gives "c.png". With no slash, lastIndexOf returns -1, so the whole string comes
	 * back.
	 */
	public static String getUrlFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String readSharedPreferences(String key) {
		return readSharedPreferences(key, "");
	}

	/**
	 * All preference helpers share the private "userdatas" file.
	 */
	public static String readSharedPreferences(String key, String def) {
		SharedPreferences sp = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}

	/**
	 * Ints are stored as strings. An absent or empty value, or one that does not parse, returns
	 * def: "7" gives 7 and "abc" gives def.
	 */
	public static int readSharedPreferencesInt(String key, int def) {
		SharedPreferences sp = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		if ("".equals(value)) {
			return def;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void writeSharedPreferences(String key, String value) {
		SharedPreferences sp = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes before it returns, so a read right afterwards sees the new value.
		editor.commit();
	}

	public static void writeSharedPreferencesInt(String key, int value) {
		WJUtils.writeSharedPreferences(key, String.valueOf(value));
	}

	/**
	 * Stored as 1 or 0 through the int helpers; any other stored value reads as false.
	 */
	static public boolean isPurchasedAnything() {
		int purchasedFlag = WJUtils.readSharedPreferencesInt("purchasedFlag", 0);
		return purchasedFlag == 1;
	}

	static public void setPurchasedAnything(boolean flag) {
		WJUtils.writeSharedPreferencesInt("purchasedFlag", flag ? 1 : 0);
	}

	/**
	 * Any exception while reading the network state counts as not connected.
	 */
	public static boolean isInternetConnected() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) activityObj
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			if (cm != null) {
				networkInfo = cm.getActiveNetworkInfo();
			}
			connected = (networkInfo != null && networkInfo.isConnected());
		} catch (Exception e) {
		}

		return connected;
	}

	public static boolean isWifiConnected() {
		boolean connected = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) activityObj
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			if (cm != null) {
				networkInfo = cm.getActiveNetworkInfo();
			}
			// Only a connected Wi-Fi network counts; a connected mobile network returns false.
			connected = (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
		} catch (Exception e) {
		}

		return connected;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The prefix test is case-sensitive. Maker "Acme" with model "Acme X1" gives "Acme X1", and
	 * with model "X1" it also gives "Acme X1".
	 */
	public static String getDeviceModelFullname() {
		String mfg = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(mfg)) {
			return model;
		} else {
			return mfg + " " + model;
		}
	}

	/**
	 * Returns "0" before start has set an instance.
	 */
	public static String onBackPressed() {
		WJUtils instance = WJUtils.getInstance();
		if (instance != null)
			return instance.onBackKeyPressed();
		return "0";
	}

	/**
	 * The first button replies "1". A non-empty second label adds a neutral button replying "2",
	 * and a non-empty third label adds a negative button and a cancel listener that both reply
	 * "3". Replies use lastCallbackTag. This dialog is not cached, so clearDialog leaves it alone.
	 */
	@SuppressWarnings("deprecation")
	private void showDialog3Buttons(String title, String message, String yesTitle, String noTitle, String skipTitle) {

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(activityObj).setTitle(title)
				.setMessage(message).setCancelable(false)
				.setPositiveButton(yesTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						call_cpp_back("1");
					}
				});
		if (!TextUtils.isEmpty(noTitle)) {
			builder.setNeutralButton(noTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					call_cpp_back("2");
				}
			});
		}
		if (!TextUtils.isEmpty(skipTitle)) {
			builder.setNegativeButton(skipTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					call_cpp_back("3");
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					call_cpp_back("3");
				}
			});
		}
		Dialog dialog = builder.create();
		dialog.show();
		wrapperDialog(dialog);
	}

	/**
	 * A failure while changing the window only logs; the dialog stays visible.
	 */
	private static void wrapperDialog(Dialog dialog) {
		try {
			// immersive sticky, layout stable and fullscreen, navigation hidden
			GameUtils.hideWindowNavigationBar(dialog.getWindow());
		} catch (Exception e) {
			com.fenvabex.utils.LogUtils.D("dialog window full failed.");
		}
	}

	/**
	 * Reads "folder|ext" and lists asset names ending in ext, each followed by '|'. For a folder
	 * holding a.ttf, b.png and c.ttf, ".ttf" gives "a.ttf|c.ttf|". No match gives "", and so does
	 * an IOException.
	 */
	static public String getAssetsFolderFiles(String param) {
		String[] params = param.split("\\|");
		String folder = params[0];
		String ext = params[1];

		AssetManager assetManager = activityObj.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(folder);
		} catch (IOException e) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (String file : files) {
			if (file.endsWith(ext)) {
				sb.append(file);
				sb.append("|");
			}
		}
		return sb.toString();
	}

	/**
	 * The host interface may show its own camera screen; when it declines, the built-in camera
	 * dialog opens with no background image.
	 */
	public void showARDialogCamera(final String param) {
		if (!activityInterface.onShowARCameraDialog(null, param))
			showCameraDialog(activityObj, null, param);
	}

	/**
	 * Replaces the dialog kept in cameraDialog, which onPause dismisses. A successful capture goes
	 * to ardialogCallback, and a failure is only logged.
	 */
	private void showCameraDialog(Context context, Uri backgroundImageUri, String params) {
		cameraDialog = null;
		cameraDialog = new CustomCameraDialog(context, R.style.CustomDialogTheme);
		cameraDialog.setParams(backgroundImageUri, params);
		cameraDialog.setCameraCallBack(new CustomCameraDialog.CameraCallBack() {
			@Override
			public void onSuccess(String sourceFile) {
				LogUtils.D("Custom Camera Dialog --- onSuccess" + sourceFile);
				ardialogCallback(sourceFile);
			}

			@Override
			public void onFailed(Exception e) {
				LogUtils.D("CustomCameraDialog --- onFailed" + e.getMessage());
			}
		});
		cameraDialog.show();
	}

	/**
	 * Stores param so onActivityResult can give it to the camera dialog together with the chosen
	 * image.
	 */
	public void showARDialogAlbum(final String param) {
		lastARDialogPromptParams = param;
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		activityObj.startActivityForResult(intent, REQUEST_CODE_CAMERA_GET_PICTURES);
	}

	/**
	 * Reads the seventh '|' field, which must hold at least two comma parts. "OPEN_CAMERA" as its
	 * first part starts a capture into camera.jpg at the external storage root, and "OPEN_ALBUM"
	 * starts an image picker. A launch that throws is ignored but still counts as handled. Any
	 * other shape returns false, so the prompt dialog is used instead.
	 */
	private boolean handleARCommand(final String param) {
		String[] params = param.split("\\|");
		boolean handled = false;
		if (params.length >= 7) {
			String[] optionsParams = params[6].split(",");
			if (optionsParams.length >= 2) {
				String command = optionsParams[0];
				if (command.equals("OPEN_CAMERA")) {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					String pictureLocalName = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/camera.jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureLocalName)));
					try {
						activityObj.startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA);
					} catch (Exception e) {
					}
					handled = true;
				} else if (command.equals("OPEN_ALBUM")) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					try {
						activityObj.startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM);
					} catch (Exception e) {
					}
					handled = true;
				}
			}
		}

		return handled;
	}

	// Must Implement onActivityResult!
	public void showARDialogPrompt(final String param) {

		// A command inside param is acted on directly. Otherwise two particular device models go
		// straight to the album, and other devices get a chooser between camera and album unless
		// the host interface shows its own prompt. Results arrive in onActivityResult.
		if (handleARCommand(param)) {
			return;
		}

		String deviceModel = WJUtils.getDeviceModel();
		if ("Kindle Fire".equals(deviceModel) || "KFOT".equals(deviceModel)) {
			showARDialogAlbum(param);
		} else {

			if (activityInterface.onBeforeShowARDialogPrompt(param)) {
				return;
			}

			String title = activityObj.getApplicationContext().getString(R.string.arcamera_option_title);
			String album = activityObj.getApplicationContext().getString(R.string.arcamera_option_album);
			String photo = activityObj.getApplicationContext().getString(R.string.arcamera_option_photo);

			AlertDialog dialog = new android.app.AlertDialog.Builder(activityObj).setTitle(title)// 标题
					.setPositiveButton(photo, new DialogInterface.OnClickListener() {// 设置确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {

							showARDialogCamera(param);
						}
					}).setNeutralButton(album, new DialogInterface.OnClickListener() {// 设置中点按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {

							showARDialogAlbum(param);
						}
					}).create();
			dialog.show();
			wrapperDialog(dialog);
		}

	}

	/**
	 * The host interface may consume the file path; otherwise it goes to the tag recorded when the
	 * AR action arrived, and nothing is sent while that tag is -1. A null path sends nothing.
	 */
	public static void ardialogCallback(String sourceFile) {

		if (sourceFile != null) {
			if (!activityInterface.onARCameraComplete(sourceFile)) {
				if (lastCallbackArCameraTag == -1) {
					return;
				}

				call_cpp_back(lastCallbackArCameraTag, sourceFile);
			}
		}
	}

	/**
	 * Share results send sharePhotoCompleted whatever the result code; every other request needs
	 * RESULT_OK. A picked image opens the camera dialog with it as background, a camera capture is
	 * shrunk in place to the screen size, and an album pick is shrunk into screenshot2cpp.jpg in
	 * the files dir. Only a successful shrink reaches ardialogCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_CODE_SHARE_PHOTO:
			callbackWithNotification("sharePhotoCompleted", "");
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case REQUEST_CODE_CAMERA_GET_PICTURES:
			Uri orig = data.getData();
			if (!activityInterface.onShowARCameraDialog(orig, lastARDialogPromptParams)) {
				showCameraDialog(activityObj, orig, lastARDialogPromptParams);
			}
			break;
		case REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA: {
			String pictureLocalName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camera.jpg";
			File pictureFile = new File(pictureLocalName);
			if (pictureFile.exists()) {
				boolean ok = fixImageToSize(pictureLocalName, getScreenSize(), pictureLocalName);
				if (ok) {
					ardialogCallback(pictureLocalName);
				}
			}
		}
			break;
		case REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM:

			Uri orig2 = data.getData();

			String pictureLocalName2 = getWriteablePath() + "screenshot2cpp.jpg";
			boolean ok = fixImageToSize(activityObj, orig2, getScreenSize(), pictureLocalName2);

			if (ok) {
				ardialogCallback(pictureLocalName2);
			}

			break;
		}
	}

	public boolean hasCamera() {
		return activityObj.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public Activity getActivity() {
		return activityObj;
	}

	public FFUtilsInterface getInterface() {
		return activityInterface;
	}

	public boolean isAppPaused() {
		return isPaused;
	}

	/**
	 * True only for the fixed landscape request; sensor or reverse landscape return false.
	 */
	public static boolean isLandscape() {
		int orientation = activityObj.getRequestedOrientation();
		return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/**
	 * For one device model two exact screen heights are cut by 20 px: 600 becomes 580 and 1024
	 * becomes 1004. Other heights and models pass through unchanged.
	 */
	public static Point getScreenSize() {
		int width = DeviceTool.getScreenWidth(activityObj);
		int height = DeviceTool.getScreenHeight(activityObj);

		String deviceModel = WJUtils.getDeviceModel();
		// This is a special for Kindle Fire
		if ("Kindle Fire".equals(deviceModel)) {
			if (height == 600) {
				height = 580;
			} else if (height == 1024) {
				height = 1004;
			}
		}
		return new Point(width, height);
	}

	/**
	 * Marks that something was bought, then replies on the tag saved when the purchase request
	 * arrived.
	 */
	public static void iapSuccess(String msg) {
		setPurchasedAnything(true);
		call_cpp_back(lastIapCallbackTag, msg, _ACTION_VOID_CALLBACK_INAPP_PURCHASE);
	}

	public static void iapOnlineSuccess(String msg) {
		setPurchasedAnything(true);
		call_cpp_back(lastIapCallbackTag, msg, _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_SUCCESS);
	}

	public static void iapOnlineFailed(String msg) {
		call_cpp_back(lastIapCallbackTag, msg, _ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED);
	}

	/**
	 * Replies on lastCallbackTag, the tag of the latest void action, not on a tag saved for this
	 * request.
	 */
	public static void loginSuccess(String msg) {
		call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_LOGIN_SUCCESS);
	}

	public static void loginFailed(String msg) {
		call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_LOGIN_FAILED);
	}

	public static void getUserInfoSuccess(String msg) {
		call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_GETUSERINFO_SUCCESS);
	}

	public static void getUserInfoFailed(String msg) {
		call_cpp_back(lastCallbackTag, msg, _ACTION_VOID_CALLBACK_GETUSERINFO_FAILED);
	}

	/**
	 * Both permission replies go out under the request-permission callback action, as Y or N.
	 */
	private void requestPermissionSuccess() {
		call_cpp_back(lastCallbackTag, RET_Y, _ACTION_VOID_CALLBACK_REQUEST_PERMISSION);
	}

	private void requestPermissionFailed() {
		call_cpp_back(lastCallbackTag, RET_N, _ACTION_VOID_CALLBACK_REQUEST_PERMISSION);
	}

	/**
	 * The overlay created in start; null before start.
	 */
	public RelativeLayout getAbsLayout() {
		return relativeLayout;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.0 gives 20,
	 * and 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding in the other direction: 45 px at density 2.0 gives 22.5 + 0.5 = 23 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Deletes depth first and stops at the first entry that cannot be deleted, returning false
	 * with the rest left in place; a plain file is deleted directly.
	 */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	public static void alert(String title, String description) {
		WJUtils.alert(activityObj, title, description);
	}

	/**
	 * Builds and shows the dialog on the UI thread with a single neutral OK button that only
	 * closes it.
	 */
	public static void alert(Context context, final String title, final String description) {

		activityObj.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String okLabel = activityObj.getApplicationContext().getString(R.string.ok_button_text);
				final AlertDialog ad = new AlertDialog.Builder(activityObj).create();
				ad.setTitle(title);
				ad.setMessage(description);
				ad.setButton(AlertDialog.BUTTON_NEUTRAL, okLabel, (DialogInterface.OnClickListener) null);

				ad.show();
				wrapperDialog(ad);
			}
		});

	}

	/**
	 * Hashes the bytes of the Wi-Fi MAC address, not its text: colons are removed, each hex pair
	 * becomes one byte, and the SHA-1 digest is written as 40 lowercase hex characters. A missing
	 * Wi-Fi service, connection info or address gives an empty string.
	 */
	public static String getMacSHA1() {
		WifiManager wm = (WifiManager) activityObj.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm == null)
			return "";
		WifiInfo info = wm.getConnectionInfo();
		if (info == null)
			return "";
		String macAddress = info.getMacAddress();

		if (macAddress == null) {
			return "";
		}

		if (macAddress.length() == 0) {
			return "";
		}

		macAddress = macAddress.replaceAll(":", "").toLowerCase();

		byte[] data = new byte[macAddress.length() / 2];
		int curPos = 0;
		int length = macAddress.length();
		for (int i = 0; i <= (length - 2); i += 2) {
			data[curPos++] = (byte) Integer.parseInt(macAddress.substring(i, i + 2), 16);
		}

		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data, 0, data.length);
			byte[] digest = md.digest();
			StringBuilder hexString = new StringBuilder(2 * digest.length);
			for (byte b : digest) {
				int value = b & 0xff;
				String hex = Integer.toString(value, 16);
				if (hex.length() == 1) {
					// append a zero before a one digit hex
					// number to make it two digits.
					hexString.append('0');
				}
				hexString.append(hex);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * Vibrates once for 500 ms.
	 */
	public static void vibrateDevice() {
		Vibrator vibrator = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE);

		vibrator.vibrate(500L);
	}

	/**
	 * File-path form; the source and target may be the same file, which the shrink step then
	 * overwrites.
	 */
	public static boolean fixImageToSize(String bigFile, Point size, String smallFile) {
		return fixImageToSize(null, null, bigFile, size, smallFile);
	}

	public static boolean fixImageToSize(Context context, Uri uri, Point size, String smallFile) {
		return fixImageToSize(context, uri, null, size, smallFile);
	}

	/**
	 * Opens the Uri through the content resolver when both context and uri are given, and the file
	 * path otherwise. Failures print a trace and return null.
	 */
	private static InputStream getInputStream(Context context, Uri uri, String bigFile) {
		InputStream input = null;

		if (context == null || uri == null) {
			if (bigFile != null) {
				try {
					input = new FileInputStream(bigFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return input;
		} else {
			try {
				input = context.getContentResolver().openInputStream(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return input;
		}
	}

	/**
	 * Decodes only the bounds first, then takes one sample size from the larger per-side ratio to
	 * the target. A 4000x3000 image for a 1080x1920 screen gives ceil(3.70) = 4 and ceil(1.5625) =
	 * 2, so 4 is used and the bitmap is written as JPEG at quality 90. When both ratios are at
	 * most 1 the source is copied unchanged, or left alone when it already is the target file.
	 */
	private static boolean fixImageToSize(Context context, Uri uri, String bigFile, Point size, String smallFile) {
		boolean ret = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream input = getInputStream(context, uri, bigFile);
		if (input == null) {
			return false;
		}

		// With inJustDecodeBounds set, only the size fields in options are filled in; the returned
		// bitmap is not used.
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		try {
			input.close();
		} catch (IOException e) {
		}

		int widthSampleSize = (int) java.lang.Math.ceil(options.outWidth / (float) size.x);
		int heightSampleSize = (int) java.lang.Math.ceil(options.outHeight / (float) size.y);

		if (widthSampleSize <= 1 && heightSampleSize <= 1) {
			// the photo is smaller enough, just need to simple copy.
			if (bigFile != null && bigFile.equals(smallFile)) {
				return true;
			} else {
				input = getInputStream(context, uri, bigFile);
				if (input == null) {
					return false;
				}

				return inputStream2File(input, smallFile);
			}
		}

		int sampleSize;
		if (widthSampleSize > heightSampleSize) {
			sampleSize = widthSampleSize;
		} else {
			sampleSize = heightSampleSize;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;

		// A fresh stream is opened because the bounds pass has already read and closed the first
		// one.
		input = getInputStream(context, uri, bigFile);
		if (input == null) {
			return false;
		} else {
			bitmap = BitmapFactory.decodeStream(input, null, options);
		}

		try {
			input.close();
		} catch (IOException e) {
		}

		if (bitmap == null) {
			return false;
		} else {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(smallFile);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		bitmap.recycle();

		return ret;
	}

	/**
	 * Copies in 512-byte chunks and closes both streams in every case, so the caller must not
	 * reuse input. Any failure returns false.
	 */
	private static boolean inputStream2File(InputStream input, String smallFile) {
		int len;
		byte[] buffer = new byte[512];
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(smallFile));
			while ((len = input.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Joins the character form of each signing certificate in order with no separator; an unknown
	 * package gives "".
	 */
	private static String getApkSignatures() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Signature sig : packageInfo.signatures) {
			sb.append(sig.toCharsString());
		}
		return sb.toString();
	}

	public static String getAppFenvabexChannel() {
		return LBChannel.getAppChannel();
	}

	/**
	 * Casts the activity's application to MyApplication; any other application class throws
	 * ClassCastException.
	 */
	public static String getDevicesId() {
		return ((MyApplication) activityObj.getApplication()).getDevicesId();
	}

	/**
	 * Reads "path|skipLabel|skipRect|videoRect", each rect as "x,y,width,height". A video rect of
	 * width 0 plays full screen, and the skip button appears only with a non-empty label and a
	 * skip rect of positive width. The player stays in the overlay until onPlayCompleted removes
	 * it.
	 */
	protected void playVideo(final String param) {
		String[] params = param.split("\\|");
		String videoPath = params[0];
		String skipButton = params[1];
		Rect skipButtonRect = parseRectString(params[2]);
		Rect videoRect = parseRectString(params[3]);
		MoviePlayer player = new MoviePlayer(getActivity());
		getAbsLayout().addView(player);
		if (videoRect.width() != 0) {
			player.setFrame(videoRect);
		} else {
			player.setFullScreen();
		}
		player.play(videoPath, this);
		if (skipButton.length() > 0 && skipButtonRect.width() > 0) {
			player.showSkipButtonOnClick(skipButton, skipButtonRect);
		}
	}

	@Override
	public void onPlayCompleted(MoviePlayer player) {
		callbackPlatform(0, "", _ACTION_VOID_CALLBACK_PLAY_VIDEO);
		player.releasePlayer();
		getAbsLayout().removeView(player);
	}

	// "x,y,width,height" to Rect
	public static Rect parseRectString(final String str) {
		// "10,20,100,50" gives Rect(10, 20, 110, 70), since right and bottom add the size to the
		// origin; fewer than four values throw.
		String[] values = str.split(",");
		int x = Integer.parseInt(values[0]);
		int y = Integer.parseInt(values[1]);
		int width = Integer.parseInt(values[2]);
		int height = Integer.parseInt(values[3]);
		return new Rect(x, y, width + x, height + y);
	}

	protected String getGAID(Context context) {
		return "";
	}

	protected void getOrderId() {
	}

	static public interface IRequestPermissionsCallBack {
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * Line intersection helpers in parametric form. This nested name hides java.lang.Math inside
	 * the class, which is why fixImageToSize spells java.lang.Math out in full.
	 */
	public static class Math {
		/**
		 * Returns the point at parameter s along AB. AB from (0,0) to (2,0) and CD from (1,-1) to
		 * (1,1) give (1, 0); the result is null when lineIntersect reports no meeting or a segment
		 * is a single point.
		 */
		public static PointF linesIntersectPoint(PointF A, PointF B, PointF C, PointF D) {
			PointF st = new PointF();
			if (lineIntersect(A, B, C, D, st)) {
				PointF point = new PointF();
				point.x = A.x + st.x * (B.x - A.x);
				point.y = A.y + st.x * (B.y - A.y);
				return point;
			}
			return null;
		}

		/**
		 * The segments meet only when both parameters lie in [0, 1], that is, between the end
		 * points of each segment.
		 */
		public static boolean linesSegmentIntersect(PointF A, PointF B, PointF C, PointF D) {
			PointF st = new PointF();
			return lineIntersect(A, B, C, D, st) && st.x >= 0.0F && st.x <= 1.0F && st.y >= 0.0F && st.y <= 1.0F;
		}

		/**
		 * Solves A + s(B - A) = C + t(D - C) by Cramer's rule, putting s in ST.x and t in ST.y.
		 * For A(0,0), B(2,0), C(1,-1), D(1,1) the denominator is 2*2 - 0*0 = 4 and both numerators
		 * are 2, so s = t = 0.5. A zero-length segment returns false.
		 */
		public static boolean lineIntersect(PointF A, PointF B, PointF C, PointF D, PointF ST) {
			if (A.x == B.x && A.y == B.y || C.x == D.x && C.y == D.y) {
				return false;
			}
			float bax = B.x - A.x;
			float bay = B.y - A.y;
			float dcx = D.x - C.x;
			float dcy = D.y - C.y;
			float acx = A.x - C.x;
			float acy = A.y - C.y;
			float denom = dcy * bax - dcx * bay;
			ST.x = dcx * acy - dcy * acx;
			ST.y = bax * acy - bay * acx;
			// parallel lines
			if (denom == 0.0F) {
				// For parallel lines a zero numerator marks them as lying on one line and returns
				// true; ST then keeps its undivided numerators.
				return ST.x == 0.0F || ST.y == 0.0F;
			}
			ST.x /= denom;
			ST.y /= denom;
			return true;
		}
	}

}
