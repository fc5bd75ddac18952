/*
 * Stand-in for the MSA device-id SDK (OAID), a service of Chinese phone makers' systems that is
 * served as an AAR and is not on this device. It answers as a device without the service does:
 * InitSdk returns INIT_ERROR_DEVICE_NOSUPPORT and no supplier ever answers.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogEnabled, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
