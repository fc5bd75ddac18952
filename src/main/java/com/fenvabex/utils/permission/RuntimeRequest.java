package com.fenvabex.utils.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One request for runtime permissions. When all are granted, onGranted gets them all; otherwise
 * onDenied gets the ones still missing. When the system says a rationale is due for a missing
 * permission, the rationale is shown before the system is asked.
 */
public final class RuntimeRequest implements RequestExecutor {

    private final Activity activity;
    private final String[] permissions;
    private Rationale<List<String>> rationale;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    RuntimeRequest(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public RuntimeRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public RuntimeRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public RuntimeRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            deliver();
            return;
        }
        List<String> needRationale = new ArrayList<>();
        for (String permission : missing) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                needRationale.add(permission);
            }
        }
        if (rationale != null && !needRationale.isEmpty()) {
            rationale.showRationale(activity, needRationale, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        List<String> missing = missingPermissions();
        PermissionFragment.start(activity, missing.toArray(new String[0]), this::deliver);
    }

    /**
     * Nothing was asked, so the missing permissions go to onDenied.
     */
    @Override
    public void cancel() {
        deliver();
    }

    private void deliver() {
        List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(missing);
        }
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionUtils.hasPermissions(activity, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
