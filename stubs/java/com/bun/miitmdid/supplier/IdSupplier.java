/*
 * Stand-in for the MSA device-id SDK's supplier (see com.bun.miitmdid.core.MdidSdkHelper), which
 * answers with this device's OAID.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
