package com.fenvabex.utils.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.fenvabex.utils.GameUtils;

/**
 * Dialogs that keep the game's full screen: once shown, the navigation bar is hidden as it is over
 * the game.
 */
public final class NoNavigationDialog {

    private NoNavigationDialog() {
    }

    public static class MyBuilder extends AlertDialog.Builder {

        public MyBuilder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = super.show();
            GameUtils.hideWindowNavigationBar(dialog.getWindow());
            return dialog;
        }
    }
}
