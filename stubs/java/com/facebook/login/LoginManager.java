/*
 * Stand-in for the Facebook SDK's login manager (the SDK is served as AARs, and Facebook's sign-in
 * service is not rebuilt). It answers as a device with no Facebook account: a login ends as
 * cancelled, unless a test's own call to FacebookAccount.signIn has put an account on the device,
 * in which case the login succeeds as that account. The outcome reaches the registered callback on
 * the main looper, with no Facebook screen in between.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FacebookAccount account = FacebookAccount.signedIn();
            if (account != null) {
                AccessToken.setCurrentAccessToken(new AccessToken(account.getId()));
                Profile.setCurrentProfile(new Profile(account.getId()));
            }
            if (callback == null) {
                return;
            }
            if (account == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult());
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
