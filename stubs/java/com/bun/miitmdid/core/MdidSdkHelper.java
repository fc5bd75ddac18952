/*
 * Stand-in for the MSA device-id SDK (OAID), a service of Chinese phone makers' systems that is
 * served only as an AAR and needs that system service. It answers as a device that has the service:
 * InitSdk hands the listener a supported supplier whose OAID is this device's, a random UUID made
 * at the first call and kept in a preferences file of its own, so that later calls and later
 * launches give the same OAID; it then returns INIT_INFO_RESULT_OK.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final int INIT_INFO_RESULT_OK = 1008610;
    private static final String PREFS = "msa_device_ids";
    private static final String KEY_OAID = "oaid";

    public static synchronized int InitSdk(Context context, boolean isLogEnabled, IIdentifierListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_OAID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_OAID, stored).commit();
        }
        final String oaid = stored;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return INIT_INFO_RESULT_OK;
    }
}
