/*
 * Receives Firebase Cloud Messaging callbacks. Each new registration token is sent in a GET
 * request to a fixed notification endpoint, together with an app ID, a value from the app's
 * manifest metadata and the device language. Incoming messages are only logged.
 */
package com.fenvabex.utils.ff;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.network.http.RequestParams;
import com.fenvabex.utils.LogUtils;

import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String FIREBASE_URL = "https://www.push-notify.example/notification/googleReceive.jsp";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.D("onNewToken: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Builds a GET request whose URL parameters carry the fixed app ID, the token as regId, the
     * manifest value as udid, an empty mac and the language; the result is only logged, so a
     * failed registration is not retried here.
     */
    private void sendRegistrationToServer(String token){

        HttpRequest request = new HttpRequest.ClientBuilder().build();
        RequestParams requestParams = request.getRequestParams();
        requestParams.addUrlParams("appId", "YOUR_APP_ID");
        requestParams.addUrlParams("regId", token) ;
        requestParams.addUrlParams("udid", getVideoId(this.getBaseContext()));
        requestParams.addUrlParams("mac", "");
        requestParams.addUrlParams("os_lang", getLanguage());

        HttpUtils.getInstance().get("", FIREBASE_URL, request, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.D("firebase register failed：" + throwable.getMessage());
            }

            @Override
            public void onSuccess(String results) {
                LogUtils.D("firebase register success:" + results);
            }
        });
    }

    /**
     * Reads the MAX_VIDEO_ID entry from the app's manifest metadata; it returns an empty string
     * when the key is absent or the package can't be found.
     */
    private String getVideoId(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        String maxVideoId = "";
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            maxVideoId = appInfo.metaData.getString("MAX_VIDEO_ID", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return maxVideoId;
    }

    /**
     * Returns the language code of the first configured locale, such as "en"; Android N added
     * locale lists, so older versions read the single locale field instead.
     */
    private String getLanguage() {
        Locale locale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = getResources().getConfiguration().locale;
        }
        return locale.getLanguage();
    }

    /**
     * Only logs the sender; no notification is built from the message here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtils.D("onMessageReceived: " + remoteMessage.getFrom());
    }
}
