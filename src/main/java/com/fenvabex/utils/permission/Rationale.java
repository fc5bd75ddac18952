package com.fenvabex.utils.permission;

import android.content.Context;

/**
 * Explains to the user why the permissions are needed before the system asks again. The
 * implementation must end with executor.execute() or executor.cancel().
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
