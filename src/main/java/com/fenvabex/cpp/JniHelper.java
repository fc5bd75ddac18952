package com.fenvabex.cpp;

/**
 * The game's download callbacks. The game's native library implements them.
 */
public class JniHelper {
    public static native void dowanloadSuccess(String data);

    public static native void dowanloadProgress(String progress);

    public static native void dowanloadFailed(String error);
}
