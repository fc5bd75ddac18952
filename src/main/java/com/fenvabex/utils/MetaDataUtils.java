package com.fenvabex.utils;

import com.fenvabex.modules.ModuleProvider;

/**
 * Reads the application's manifest meta-data through the application ModuleProvider holds.
 */
public class MetaDataUtils {
    /**
     * The meta-data string under key, or "" when the key is absent.
     */
    public static String getStringValue(String key) {
        return com.fenvabex.utils.ff.MetaDataUtils.getString(ModuleProvider.get().getApplication(), key);
    }
}
