package com.fenvabex.mdid;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Asks the MSA device-id SDK for the OAID, as MiitHelper does, and keeps the answer.
 */
public enum MdidAdapter {
    INSTANCE;

    public interface Callback {
        void onSupport(String oaid);

        void onError(int code);
    }

    private String oaid = "";

    /**
     * A supported supplier's OAID is kept and handed to onSupport. An unsupported supplier gives
     * code 100, as in MiitHelper; the error codes InitSdk returns go to onError as they are, while
     * 1008614 means the answer comes later through OnSupport.
     */
    public void init(Context context, final Callback callback) {
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean supported, IdSupplier supplier) {
                if (supplier == null || !supplier.isSupported()) {
                    callback.onError(100);
                    return;
                }
                oaid = supplier.getOAID();
                callback.onSupport(oaid);
            }
        });
        if (code == 1008611 || code == 1008612 || code == 1008613 || code == 1008615) {
            callback.onError(code);
        }
    }

    /**
     * "" until the SDK has answered with a supported supplier.
     */
    public String getOaid() {
        return oaid;
    }
}
