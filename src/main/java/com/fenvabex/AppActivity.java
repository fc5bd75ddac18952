/*
 * Hosts the game in an empty FrameLayout and hands each lifecycle event and activity result to one
 * FFUtilsGoogle helper. onCreate starts the FacebookHelper singleton with the application, creates
 * the helper, starts it with this activity, registers in-app purchases and requests the splash
 * view. The interface hooks that decide message and AR dialog handling return null or false, and
 * purchase success goes to WJUtils. The helper is created only in onCreate, so it must stay the
 * first call that touches it.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvabex.utils.ff.FFUtilsGoogle;
import com.fenvabex.utils.ff.FFUtilsInterface;
import com.fenvabex.utils.ff.FacebookHelper;

import wj.utils.WJUtils;

/**
 * The game's activity. Its content is the game's surface (the engine draws there); every hook is
 * left to the bridge, which adds its own layer on top.
 */
public class AppActivity extends Activity implements FFUtilsInterface {
    /**
     * Set in onCreate and read by every later lifecycle method. Android runs onCreate before them,
     * so the field is non-null when they run.
     */
    private FFUtilsGoogle ffUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        FacebookHelper.getInstance().start(getApplication());
        ffUtils = new FFUtilsGoogle();
        ffUtils.start(this);
        ffUtils.registerIap();
        ffUtils.showSplashView(0, false, "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ffUtils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ffUtils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ffUtils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ffUtils.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy, the reverse of onCreate, where super ran first.
        // Purchases are unregistered before the helper itself is destroyed.
        ffUtils.unRegisterIap();
        ffUtils.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ffUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ffUtils.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String onBeforeHandleRetStringMessage(int msgId, String param) {
        // Both pre-handling hooks decline unconditionally: null here and false below, so the
        // activity adds no message handling of its own.
        return null;
    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public RelativeLayout getLayout() {
        // The layout comes from the helper, not the FrameLayout set as the content view.
        return ffUtils.getAbsLayout();
    }

    @Override
    public boolean onShowARCameraDialog(Uri uri, String factor) {
        return false;
    }

    @Override
    public boolean onARCameraComplete(String screenshot) {
        return false;
    }

    @Override
    public boolean onBeforeShowARDialogPrompt(String bodyText) {
        return false;
    }

    @Override
    public void iapSuccess(String productId) {
        // Purchases confirmed through the helper are passed on to the static WJUtils entry point
        // unchanged.
        WJUtils.iapSuccess(productId);
    }
}
