/*
 * Stand-in for the Facebook SDK's login result (the SDK is served as AARs, and Facebook's sign-in
 * service is not rebuilt). The new token is AccessToken.getCurrentAccessToken().
 */
package com.facebook.login;

public final class LoginResult {
    LoginResult() {
    }
}
