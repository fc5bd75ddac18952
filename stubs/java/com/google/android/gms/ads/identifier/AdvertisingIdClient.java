/*
 * Stand-in for Play services' advertising id client (Play services are served only from Google's
 * own repository and need the Play services app on the device). It answers as a device that has
 * Play services: the first lookup makes this device's advertising id, a random UUID, and keeps it
 * in a preferences file of its own, so that later lookups and later launches give the same id.
 * The class and method names are kept, since com.fenvabex.utils.DeviceUtils finds them by
 * reflection.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "gms_advertising_id";
    private static final String KEY_ID = "advertising_id";

    // Synchronized: the app looks the id up from two threads at start, and both must get one id.
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
