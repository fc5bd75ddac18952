/*
 * Stand-in for Play services' "not available" exception (Play services are served only from
 * Google's own repository and need the Play services app on the device). The advertising id
 * stand-in answers as a device that has Play services, so it never throws it; the app catches it.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
