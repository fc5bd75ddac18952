/*
 * Stand-in for Play services' "repairable" exception (Play services are served only from Google's
 * own repository and need the Play services app on the device). The advertising id stand-in answers
 * as a device whose Play services need no repair, so it never throws it; the app catches it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
