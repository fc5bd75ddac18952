package com.fenvabex.utils.permission;

import android.Manifest;
import android.content.Context;

import com.fenvabex.utils.ff.base.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Readable names of runtime permissions.
 */
public final class Permission {

    private Permission() {
    }

    /**
     * One name per permission group, in the order first met: the two storage permissions both read
     * "Storage", the two location permissions both read "Location". A permission without a name
     * here is shown as it is.
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    names.add(context.getString(R.string.permission_name_camera));
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    names.add(context.getString(R.string.permission_name_microphone));
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    names.add(context.getString(R.string.permission_name_storage));
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    names.add(context.getString(R.string.permission_name_phone));
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    names.add(context.getString(R.string.permission_name_location));
                    break;
                default:
                    names.add(permission);
                    break;
            }
        }
        return new ArrayList<>(names);
    }
}
