/*
 * Base for splash screens: it sets the screen orientation, sets the splash layout and loads ad
 * parameters, falling back to a subclass default when none exist. It leaves the screen only
 * through next(), which has to be called twice without a pause in between. Back and Home key
 * presses are swallowed so that the splash cannot be dismissed.
 */
package com.fenvabex.fm.ads;

import android.view.KeyEvent;

import com.fenvabex.fm.R;
import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.fm.app.BaseActivity;
import com.fenvabex.fm.utils.IntentUtils;

public abstract class BaseSplashAdActivity extends BaseActivity {

    //全局唯一的API广告 ID
    protected static final String API = "API";
    //全局唯一的Native广告 ID
    protected static final String NATIVE = "NATIVE";
    //全局唯一的SDK广告 ID
    protected static final String SDK = "SDK";

    /**
     * Parameters from AdManager, or from buildDefaultParam() when AdManager has none; onCreate
     * sets this field.
     */
    protected AdParamInfo adManager;
    /**
     * Cleared on every pause, so a jump needs two next() calls within one resumed period.
     */
    private boolean canJump;


    protected abstract AdParamInfo buildDefaultParam();

    protected abstract void configScreenOrientation();

    public void setContentView() {
        setContentView(R.layout.activity_splash_ad);
    }

    /**
     * Works as a two-step gate. The first call only arms canJump, and a second call while still
     * resumed opens the next screen. For example, onResume arms it and the ad's finish callback
     * then jumps. If a pause comes between the two calls, the sequence starts over.
     */
    protected void next() {
        if (canJump) {
            IntentUtils.getsInstance().jumpSplashNextAct(this);
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onCreate() {
        // Orientation is set before the layout is inflated, so the layout matches the chosen
        // orientation.
        configScreenOrientation(); //配置横竖屏
        setContentView();
        adManager = AdManager.getAdParams();
        if (adManager == null) {
            adManager = buildDefaultParam();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        next();
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back cannot close the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
