package com.fenvabex.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * A fragment without a view, added to the asking activity only to receive the system's answer:
 * the result of a permission request, or the return from this app's settings page (when no
 * permissions are given). It removes itself once the answer is in.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x5150;

    private String[] permissions;
    private Runnable onResult;

    static void start(Activity activity, String[] permissions, Runnable onResult) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.onResult = onResult;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }

    private void finish() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        onResult.run();
    }
}
