/*
 * Stand-in for the Facebook SDK's callback manager (the SDK is served as AARs, and Facebook's
 * services are not rebuilt). The real one routes the results of the Facebook screens it opened to
 * the registered callbacks; the stand-ins open no screen and call their callbacks themselves, so no
 * activity result is ever one of theirs.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
