/*
 * Asks the MIIT identifier SDK for the device's OAID and stores it in a static field once the
 * SDK's listener reports support. Call init first; until the listener stores a value, and on
 * devices without support, getOaid returns null.
 */
package com.fenvabex.mdidsupport;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSupport {

    /**
     * Written only from the listener in init.
     */
    private static String oaid;

    public static void init(Context context) {
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                if (idSupplier.isSupported()) {
                    oaid = idSupplier.getOAID();
                    Log.d("WJUtilsAndroid", "Get miit oaid success.");
                } else {
                    Log.w("WJUtilsAndroid", "This device is not support MiitId.");
                }
            }
        });
        // Logs the value that InitSdk returns, which is separate from what the listener reports.
        Log.d("WJUtilsAndroid", "Get miit oaid callbck code = " + code);
    }

    public static String getOaid() {
        return oaid;
    }

}
