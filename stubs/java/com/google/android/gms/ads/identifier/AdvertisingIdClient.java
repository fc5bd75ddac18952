/*
 * Stand-in for Play services' advertising id client (Play services are served only from Google's
 * own repository and need the Play services app on the device). It answers as a device without
 * Play services: the lookup throws GooglePlayServicesNotAvailableException. The class and method
 * names are kept, since com.fenvabex.utils.DeviceUtils finds them by reflection.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    // ConnectionResult.SERVICE_MISSING in Play services.
    private static final int SERVICE_MISSING = 1;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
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
