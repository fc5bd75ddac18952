/*
 * Stand-in for the Facebook SDK's exception (the SDK is served as AARs, and Facebook's services are
 * not rebuilt).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
