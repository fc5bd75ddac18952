/*
 * Exercises cpp_action_retstring, the bridge call through which the native game asks for a string
 * and gets it back at once rather than through a callback. Each test sets up part of the
 * environment with Robolectric shadows: build fields, locale, network, wifi, permissions, storage
 * stats or signatures. It then compares the returned string against that setup. Yes/no questions
 * answer "Y" or "N", and an unknown action answers null. The last test shows the lookup order: the
 * activity's interface first, then the WJUtils singleton subclass, then the built-in answers.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import com.fenvabex.AppActivity;
import com.fenvabex.MyApplication;
import com.fenvabex.StartedGame;
import com.fenvabex.utils.ff.FFUtilsGoogle;
import com.fenvabex.utils.ff.FFUtilsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Locale;
import java.util.TimeZone;

/** The game's queries through cpp_action_retstring, answered at once. */
@RunWith(RobolectricTestRunner.class)
public class BridgeQueriesTest {
    /**
     * Captured when the test instance is built, before any test changes the JVM-wide defaults, so
     * tearDown can restore them for later tests.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();
    private AppActivity game;
    private MyApplication app;

    @Before
    public void setUp() {
        game = StartedGame.start().get();
        // Cast to MyApplication so its work thread can be read by reflection in the device id
        // test.
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    private static String q(int action, String param) {
        return WJUtils.cpp_action_retstring(action, param);
    }

    private static String q(int action) {
        return q(action, "");
    }

    @Test
    public void appAndDeviceInfo() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X1");
        assertEquals("1.45.101", q(WJUtils.ACTION_RETSTR_GET_THISAPP_VERSION_NAME));
        assertEquals(Build.VERSION.RELEASE, q(WJUtils.ACTION_RETSTR_GET_DEVICE_OS_VERSION));
        assertEquals("Android " + Build.VERSION.RELEASE, q(WJUtils.ACTION_RETSTR_GET_DEVICE_OS_FULLNAME));
        assertEquals("X1", q(WJUtils.ACTION_RETSTR_GET_DEVICE_MODEL));
        // This style joins manufacturer and model with a space.
        assertEquals("Acme X1", q(WJUtils.ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE));
        assertEquals("Android", q(WJUtils.ACTION_RETSTR_GET_DEVICE_TYPE));
        assertEquals("com.fenvabex.dressupworld", q(WJUtils._ACTION_RETSTR_GET_ANDROID_PACKAGENAME));
        assertEquals("GOOGLE_PLAY", q(WJUtils._ACTION_RETSTR_GET_PLATFORM_STORE_NAME));
        assertEquals("GOOGLE_PLAY", q(WJUtils.ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME));
    }

    @Test
    public void languageLocaleAndTimeZone() {
        Locale.setDefault(Locale.CANADA_FRENCH);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The language answer is Locale.toString with an underscore, while the locale answer is
        // the language tag with a hyphen.
        assertEquals("fr_CA", q(WJUtils._ACTION_RETSTR_GET_SYSTEM_LANGUAGE));
        assertEquals("fr-CA", q(WJUtils._ACTION_RETSTR_GET_SYSTEM_LOCALE));
        // The zone name comes out in the default locale, so the default is switched to US English
        // before asking for Tokyo's zone.
        Locale.setDefault(Locale.US);
        assertEquals("Japan Standard Time", q(WJUtils._ACTION_RETSTR_GET_TIME_ZONE));
    }

    @Test
    public void uptimeCountsWholeSeconds() {
        long before = Long.parseLong(q(WJUtils._ACTION_RETSTR_SYSTEM_UPTIME));
        // Idling 3000 ms advances Robolectric's clock, so the uptime in whole seconds grows by
        // exactly 3.
        StartedGame.idle(3000);
        assertEquals(before + 3, Long.parseLong(q(WJUtils._ACTION_RETSTR_SYSTEM_UPTIME)));
    }

    @Test
    public void networkAndWifi() {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default shadow network counts as connected but not as wifi.
        assertEquals("Y", q(WJUtils._ACTION_RETSTR_CHECK_NETWORK_AVAILABLE));
        assertEquals("N", q(WJUtils._ACTION_RETSTR_CHECK_WIFI_AVAILABLE));
        // A connected network of TYPE_WIFI turns the wifi answer to Y.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("Y", q(WJUtils._ACTION_RETSTR_CHECK_WIFI_AVAILABLE));
        // With no active network at all, the general availability answer becomes N.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("N", q(WJUtils._ACTION_RETSTR_CHECK_NETWORK_AVAILABLE));
    }

    @Test
    public void macAddressIsSentAsItsSha1() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The raw address is not returned; the answer is a fixed 40-digit hex digest of it.
        assertEquals("81981e4d41e4f19f489a808b1e4a5b58b7dad4cf", q(WJUtils.ACTION_RETSTR_GET_MAC));
    }

    @Test
    public void deviceIdsOnceThePrivacyPolicyIsAccepted() {
        // The privacy dialog from the first start is accepted here, because the device ids are
        // read only once it has been accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartedGame.idle(0);
        // The id lookups run on the application's own work thread, so its looper is idled as well;
        // the field is private and is read by reflection.
        HandlerThread workThread = ReflectionHelpers.getField(app, "workThread");
        shadowOf(workThread.getLooper()).idle();

        // The OpenUDID is kept in its own preferences file, and both the UDID and the IDFV queries
        // answer with it.
        String openUdid = app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null);
        assertNotNull(openUdid);
        assertEquals(openUdid, q(WJUtils.ACTION_RETSTR_GET_UDID));
        assertEquals(openUdid, q(WJUtils.ACTION_RETSTR_GET_IDFV_ORIGINAL));
        // Play services' advertising id, looked up on the work thread, and the MSA SDK's OAID.
        String advertisingId = q(WJUtils.ACTION_RETSTR_GET_IDFA_ORIGINAL);
        assertTrue(advertisingId != null && !advertisingId.isEmpty());
        assertEquals(advertisingId, q(WJUtils.ACTION_RETSTR_GET_IFA));
        // The OAID is only checked to be non-empty, not for a particular value.
        assertNotEquals("", q(WJUtils._ACTION_RETSTR_GET_OAID));

        // READ_PHONE_STATE is granted so the telephony lookup may return the IMEI set on the
        // shadow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        assertEquals("356938035643809", q(WJUtils._ACTION_RETSTR_GET_IMEI));
    }

    @Test
    public void pathsForAlbumTemporaryFilesAndTheIapPlist() {
        assertEquals(game.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                q(WJUtils.ACTION_RETSTR_GET_ALBUM_PATH));
        String tmp = q(WJUtils.ACTION_RETSTR_TEMPORARY_PATH);
        // The temporary path ends with a slash, and the directory exists once the query returns.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp/", tmp);
        assertTrue(new File(tmp).isDirectory());
        assertEquals(game.getFilesDir().getAbsolutePath() + "/store/productInfo.plist",
                q(WJUtils._IAB_ACTION_PLIST_FILE_PATH));
    }

    @Test
    public void assetsFolderListingAndLocalizedString() {
        // The param is "folder|suffix"; each matching asset name is followed by a pipe, and no
        // match gives an empty string.
        assertEquals("productInfo.plist|", q(WJUtils._ACTION_RETSTR_GET_ASSETS_FOLDER_FILES, "store|.plist"));
        assertEquals("", q(WJUtils._ACTION_RETSTR_GET_ASSETS_FOLDER_FILES, "store|.png"));
        // The param is a string resource name, looked up in the app's resources.
        assertEquals("Dress Up World", q(WJUtils._ACTION_RETSTR_GET_LOCALIZED_STR, "app_name"));
    }

    @Test
    public void apkSignaturesAreJoined() {
        // Signatures are planted on the package manager's own package info, and the answer joins
        // their hex strings in order with no separator.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b"), new Signature("0c0d")};
        assertEquals("0a0b0c0d", q(WJUtils._ACTION_RETSTR_GET_APK_SIGNATURES));
    }

    @Test
    public void hasPermissionChecksEveryListedPermission() {
        // The ids are comma-separated, and the answer is Y only when every listed permission is
        // granted, here camera and external storage writing.
        assertEquals("N", q(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "1,4"));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Y", q(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "1,4"));
    }

    @Test
    public void hasPermissionParamMustBeNumbers() {
        assertEquals("permission param is null.", assertThrows(IllegalArgumentException.class,
                () -> q(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "")).getMessage());
        // Each id is parsed as an integer, so a name among them throws NumberFormatException out
        // of the query.
        assertThrows(NumberFormatException.class, () -> q(WJUtils._ACTION_RETSTR_HAS_PERMISSION, "1,camera"));
    }

    @Test
    public void notchAndSdCardSize() {
        // These two actions are passed as raw numbers; in this environment they answer N and an
        // empty string.
        assertEquals("N", q(1501));
        assertEquals("", q(1502));
        // Before external storage is mounted and given stats, the free size is 0.
        assertEquals("0", q(WJUtils._ACTION_GET_SDCARD_AVAILABLE_SIZE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 20, 10);
        // registerStats gives 100 blocks, 20 free and 10 available, and the answer is the
        // available blocks times the 4096-byte default block size: 40960.
        assertEquals(String.valueOf(10 * 4096), q(WJUtils._ACTION_GET_SDCARD_AVAILABLE_SIZE));
    }

    @Test
    public void fixedAnswers() {
        // None of these depends on any setup in this test; each gives the constant shown.
        assertEquals("0", q(WJUtils._ACTION_RETSTR_GET_MOREGAME_ENABLED));
        assertEquals("{0,0}", q(WJUtils._ACTION_RETSTR_GET_ADS_REAL_SIZE));
        assertEquals("0", q(WJUtils.ACTION_RETSTR_GET_DEVICE_ORIENTATION));
        assertEquals("N", q(WJUtils._ACTION_RETSTR_ADS_REALLY_VISIBLE));
        assertEquals("0", q(WJUtils._ACTION_RETSTR_IS_OFFERWALL_READY));
        assertEquals("N", q(WJUtils._ACTION_RETSTR_ADS_VISIBLE));
        assertEquals("0", q(WJUtils._ACTION_RETSTR_BACK_PRESSED));
        assertEquals("0", WJUtils.onBackPressed());
        // An action that no handler knows answers null, not an empty string.
        assertNull(q(424242));
        assertEquals("N", q(WJUtils._ACTION_RETSTR_FENVABEX_ANDROID_NATIVE_VERSION, "2"));
    }

    @Test
    public void activityInterfaceAnswersBeforeTheSubclassBeforeTheDefaults() {
        WJUtils started = WJUtils.getInstance();
        // The singleton is swapped by reflection for a subclass that answers only the version
        // query and returns null otherwise, so other actions still fall through to the built-in
        // answers.
        ReflectionHelpers.setStaticField(WJUtils.class, "singleInstance", new FFUtilsGoogle() {
            @Override
            public String onHandleRetStringMessage(int action, String param) {
                return action == WJUtils.ACTION_RETSTR_GET_THISAPP_VERSION_NAME ? "subclass" : null;
            }
        });
        assertEquals("subclass", q(WJUtils.ACTION_RETSTR_GET_THISAPP_VERSION_NAME));

        FFUtilsInterface activity = WJUtils.activityInterface;
        // A proxy forwards every interface method to the real activity except the before-hook,
        // which answers "activity" for any action.
        WJUtils.activityInterface = (FFUtilsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FFUtilsInterface.class}, (proxy, method, args) ->
                        method.getName().equals("onBeforeHandleRetStringMessage") ? "activity" : method.invoke(activity, args));
        // The before-hook's answer beats the subclass answer, so the activity is asked first.
        assertEquals("activity", q(WJUtils.ACTION_RETSTR_GET_THISAPP_VERSION_NAME));
        // Both static hooks are restored so later tests see the real activity and singleton.
        WJUtils.activityInterface = activity;
        ReflectionHelpers.setStaticField(WJUtils.class, "singleInstance", started);
    }
}
