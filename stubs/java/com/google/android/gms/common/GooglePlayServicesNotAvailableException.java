/*
 * Stand-in for Play services' "not available" exception (Play services are served only from
 * Google's own repository and need the Play services app on the device).
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
