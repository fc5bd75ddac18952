/*
 * Adds Facebook actions to the WJUtils message dispatch. onHandleMessage routes the 7000xx action
 * ids to the FacebookHelper singleton and passes the Bundle's "param" string only to validation.
 * Every other id goes to the parent; FFUtilsGoogle reaches this dispatch after its own cases fall
 * through. Activity results reach FacebookHelper before the base class sees them.
 */
package com.fenvabex.utils.ff;

import android.content.Intent;
import android.os.Message;

import wj.utils.WJUtils;

public abstract class FFUtilsAbroad extends WJUtils {

    public static final int _FACEBOOK_ACTION_LOGIN      = 700001;
    public static final int _FACEBOOK_ACTION_VALIDATE   = 700002;
    public static final int _FACEBOOK_ACTION_LOGOUT     = 700003;
    public static final int _FACEBOOK_ACTION_INVITE     = 700004;
    public static final int _FACEBOOK_ACTION_FRIEND_LIST = 700005;

    /**
     * These 7001xx callback ids have no case in this class's dispatch.
     */
    public static final int _FACEBOOK_CALLBACK_AUTH_SUCCESS         = 700101;
    public static final int _FACEBOOK_CALLBACK_AUTH_FAIL            = 700102;
    public static final int _FACEBOOK_CALLBACK_AUTH_CANCEL          = 700103;
    public static final int _FACEBOOK_CALLBACK_FRIEND_LIST          = 700104;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        int msgId = msg.what;
        String strPara = msg.getData().getString("param");
        switch (msgId) {
            case _FACEBOOK_ACTION_LOGIN:
                FacebookHelper.getInstance().loginFacebookAccount();
                break;
            case _FACEBOOK_ACTION_VALIDATE:
                FacebookHelper.getInstance().validateFacebookAccount(strPara);
                break;
            case _FACEBOOK_ACTION_LOGOUT:
                FacebookHelper.getInstance().logoutFacebookAccount();
                break;
            case _FACEBOOK_ACTION_INVITE:
                FacebookHelper.getInstance().facebookInvite();
                break;
            case _FACEBOOK_ACTION_FRIEND_LIST:
                FacebookHelper.getInstance().getFacebookFriendList();
                break;
            default:
                // Unhandled ids return whatever the parent returns, so they continue down the
                // chain; handled ids return true to mark the message consumed.
                return super.onHandleMessage(msg);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
