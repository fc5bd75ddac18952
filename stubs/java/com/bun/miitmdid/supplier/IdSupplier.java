/*
 * Stand-in for the MSA device-id SDK's supplier (see com.bun.miitmdid.core.MdidSdkHelper): the SDK
 * is not on this device.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
