package com.fenvabex.privacypolicy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;

import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.ff.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's consent to the privacy policy: status 0 until the user answers, 1 after they agree,
 * 2 after they refuse. The answer is kept in SPUtils, so it holds across launches. Until the
 * status is 1 the consent dialog shows on the first activity that resumes.
 */
public enum PPManager {
    INSTANCE;

    public interface UpdateCallback {
        void onUpdate(int status);
    }

    private static final String KEY_STATUS = "privacy_policy_status";
    private final List<UpdateCallback> callbacks = new ArrayList<>();
    private int status;

    /**
     * Reads the kept answer and, until it is 1, waits for the first activity to resume. The
     * callbacks belong to the application given here, so earlier ones are dropped.
     */
    public void init(final Application application) {
        callbacks.clear();
        status = SPUtils.getInstance().getInt(KEY_STATUS, 0);
        if (status == 1) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                application.unregisterActivityLifecycleCallbacks(this);
                showDialog(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void addUpdateCallback(UpdateCallback callback) {
        callbacks.add(callback);
    }

    public static int getStatus() {
        return INSTANCE.status;
    }

    public static boolean alreadyAuthorized() {
        return INSTANCE.status == 1;
    }

    private void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.pp_title)
                .setMessage(R.string.pp_message)
                .setCancelable(false)
                .setPositiveButton(R.string.pp_agree, (dialog, which) -> update(1))
                .setNegativeButton(R.string.pp_refuse, (dialog, which) -> update(2))
                .show();
    }

    private void update(int newStatus) {
        LogUtils.D("privacy policy status = " + newStatus);
        status = newStatus;
        SPUtils.getInstance().putInt(KEY_STATUS, newStatus);
        for (UpdateCallback callback : new ArrayList<>(callbacks)) {
            callback.onUpdate(newStatus);
        }
    }
}
