package com.fenvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvabex.modules.ModuleProvider;

/**
 * Values kept in one SharedPreferences file of the app.
 */
public class SPUtils {
    private static final String SP_NAME = "fenvabex_sp";
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Opens the file of the application ModuleProvider holds; the context caches the file, so this
     * is cheap.
     */
    public static SPUtils getInstance() {
        return new SPUtils(ModuleProvider.get().getApplication());
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
