package com.fenvabex.utils.permission;

import android.app.Activity;

/**
 * Opens this app's page in the system settings, and acts when the user comes back from it.
 */
public final class Setting {

    public interface Action {
        void onAction();
    }

    private final Activity activity;
    private Action comeback;

    Setting(Activity activity) {
        this.activity = activity;
    }

    public Setting onComeback(Action action) {
        comeback = action;
        return this;
    }

    public void start() {
        PermissionFragment.start(activity, null, () -> {
            if (comeback != null) {
                comeback.onAction();
            }
        });
    }
}
