/*
 * Stand-in for the MSA device-id SDK's listener (see MdidSdkHelper), which hands it the supplier.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
