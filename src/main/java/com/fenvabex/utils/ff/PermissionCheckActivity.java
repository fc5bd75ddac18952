/*
 * Acts as a gate activity that requests the application's basic runtime permissions before
 * starting AppActivity. onCreate first drops a launcher relaunch onto a task that is already
 * running; startPermissionCheck then asks for the permissions that MyApplication lists. A denial
 * loops back into another request, or into a dialog that leads to the system settings page.
 * Cancelling either dialog finishes the activity and kills the process. When every permission is
 * granted, none are listed, or the application is not a MyApplication, toNextActivity starts
 * AppActivity and finishes this activity.
 */
package com.fenvabex.utils.ff;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvabex.MyApplication;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ff.base.R;
import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.Rationale;
import com.fenvabex.utils.permission.RequestExecutor;
import com.fenvabex.utils.permission.Setting;
import com.fenvabex.utils.widget.NoNavigationDialog;

import java.util.List;

public class PermissionCheckActivity extends Activity {

    private boolean mCancled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here keeps a second permission check from running over a task that already
        // exists.
        if (isInvalidIntent()) {
            LogUtils.D("app intent is invalid. ");
            finish();
            return;
        }
        startPermissionCheck();
    }

    /**
     * True only when this activity is not the task's root and was started by a launcher MAIN
     * intent, as happens when the launcher icon is tapped while the app's task is already running.
     */
    protected boolean isInvalidIntent() {
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                return true;
            }
        }
        return false;
    }

    private void startPermissionCheck() {
        Application application = getApplication();
        if (application instanceof MyApplication) {
            List<String> permissions = ((MyApplication) application).getBasicPermissions();
            String[] ss = permissions.toArray(new String[0]);
            // An empty list, or permissions that are all granted already, skips the request
            // entirely.
            if (ss.length > 0 && !PermissionUtils.hasPermissions(this, ss)) {
                PermissionUtils.with(PermissionCheckActivity.this)
                        .runtime().permission(ss)
                        .rationale(new BasicPermissionRationale())
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 检测权限是否被用户永久拒绝，进而引导用户去权限设置页
                                if (PermissionUtils.hasAlwaysDeniedPermission(PermissionCheckActivity.this, data)) {
                                    showSettingDialog(PermissionCheckActivity.this, data);
                                } else {
                                    // vivo特殊处理
                                    String manufacturer = Build.MANUFACTURER;
                                    if (manufacturer.toLowerCase().contains("vivo") && data.size() == 1 && data.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                        showSettingDialog(PermissionCheckActivity.this, data);
                                    } else {
                                        // A temporary denial asks again at once, so the request
                                        // repeats until the user grants, reaches a permanent
                                        // denial, or cancels the rationale.
                                        startPermissionCheck();
                                    }
                                }
                            }
                        })
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                requestPermissionSuccess();
                            }
                        }).start();
            } else {
                toNextActivity();
            }

        } else {
            toNextActivity();
        }
    }

    /**
     * Shown by the permission library before it asks again; the dialog is not cancelable, so the
     * user must either continue the request or cancel and exit.
     */
    class  BasicPermissionRationale implements Rationale<List<String>> {

        @Override
        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
            List<String> permissionNames = Permission.transformText(context, data);
            String message = context.getString(R.string.msg_permission_rationale, TextUtils.join("\n", permissionNames));
            final AlertDialog.Builder builder = new NoNavigationDialog.MyBuilder(context)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_title_permission_rationale)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.execute();
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissionFailed();
                        }
                    });
            // Skips the dialog while the activity is finishing, so it is not shown over a closing
            // window.
            if (!isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Lists the denied permissions and offers the system settings page; on return only these
     * permissions are checked again, and if any is still missing the whole check restarts.
     */
    private void showSettingDialog(final PermissionCheckActivity activity, final List<String> permissions) {
        List<String> permissionNames = Permission.transformText(activity, permissions);
        String message = activity.getString(R.string.msg_permission_rationale_always_failed, TextUtils.join("\n", permissionNames));
        final AlertDialog.Builder builder = new NoNavigationDialog.MyBuilder(activity)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission_rationale)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.with(activity)
                                .runtime().setting().onComeback(new Setting.Action() {
                            @Override
                            public void onAction() {
                                String[] ss = permissions.toArray(new String[]{});
                                if (!PermissionUtils.hasPermissions(activity, ss)) {
                                    startPermissionCheck();
                                } else {
                                    requestPermissionSuccess();
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissionFailed();
                    }
                });
        if (activity != null && !activity.isFinishing()) {
            builder.show();
        }
    }

    private void requestPermissionSuccess() {
        toNextActivity();
    }

    /**
     * A denial ends the whole app: the activity finishes and the process is killed, so nothing
     * runs without the permissions.
     */
    private void requestPermissionFailed() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The isFinishing check keeps a second call from starting AppActivity twice; the target class
     * is looked up by name at runtime, and if it can't be found only the stack trace is printed
     * and this activity still finishes.
     */
    private void toNextActivity() {
        if (isFinishing()) return;
        try {
            startActivity(new Intent(this, Class.forName("com.fenvabex.AppActivity")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
