/*
 * Stand-in for Play services' "repairable" exception (Play services are served only from Google's
 * own repository and need the Play services app on the device). A device without Play services has
 * nothing to repair, so the stand-in never throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
