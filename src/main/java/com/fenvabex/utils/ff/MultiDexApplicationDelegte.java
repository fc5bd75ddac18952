/*
 * Installs MultiDex on the given context when an application forwards its attachBaseContext call
 * here.
 */
package com.fenvabex.utils.ff;

import android.content.Context;

import androidx.multidex.MultiDex;

public class MultiDexApplicationDelegte {
    public void attachBaseContext(Context baseContext) {
        MultiDex.install(baseContext);
    }
}
