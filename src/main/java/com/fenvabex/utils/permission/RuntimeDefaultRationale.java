package com.fenvabex.utils.permission;

import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.utils.ff.base.R;
import com.fenvabex.utils.widget.NoNavigationDialog;

import java.util.List;

/**
 * The default rationale: a dialog that names the permissions, where Continue asks the system again
 * and Cancel ends the request as denied.
 */
public class RuntimeDefaultRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = context.getString(R.string.msg_permission_rationale, TextUtils.join("\n", permissionNames));
        new NoNavigationDialog.MyBuilder(context)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission_rationale)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_continue, (dialog, which) -> executor.execute())
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> executor.cancel())
                .show();
    }
}
