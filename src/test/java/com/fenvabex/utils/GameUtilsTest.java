/*
 * Calls GameUtils.openUrl on a plain Robolectric activity and checks what it opens. A market link
 * gets a store view intent, rewritten from appmarket to market and pinned to a store package when
 * the FENVABEX_CHANNEL meta-data names one. A web link gets a browser view intent with only the
 * new-task flag, and a link holding "|||" gets the WebDialogFragment. getNextStartedActivity
 * removes each intent as it returns it, so every check sees only the latest call.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvabex.dialog.WebDialogFragment;
import com.fenvabex.utils.ff.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The open-URL job (action 1) as WJUtils hands it to GameUtils.openUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test keeps started intents and fragments from carrying over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void marketUrlGoesToTheStoreOfTheChannel() {
        // With no channel set, the appmarket scheme is expected to become market, with no package
        // on the intent.
        GameUtils.openUrl(activity, "appmarket://details?id=com.fenvabex.dressupworld");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.fenvabex.dressupworld"), store.getData());
        assertNull(store.getPackage());

        // Puts the channel into the app's meta-data through the mutable package info; with "OPPO"
        // the intent targets com.oppo.market and gains a caller parameter holding this package's
        // name.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", "OPPO");
        GameUtils.openUrl(activity, "market://details?id=com.fenvabex.dressupworld");
        store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.oppo.market", store.getPackage());
        assertEquals(Uri.parse("market://details?id=com.fenvabex.dressupworld&caller=" + activity.getPackageName()),
                store.getData());
    }

    @Test
    public void webUrlOpensInTheBrowser() {
        GameUtils.openUrl(activity, "https://www.example.com/news");

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/news"), view.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, view.getFlags());
    }

    @Test
    public void urlWithSeparatorOpensItsFirstPartInTheWebDialog() {
        GameUtils.openUrl(activity, "https://www.example.com/event|||https://www.example.com/other");
        // The dialog is added through the fragment manager, so the looper must run before the
        // dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG);
        WebView webView = dialog.getView().findViewById(R.id.web_view);
        assertEquals("https://www.example.com/event", shadowOf(webView).getLastLoadedUrl());
        // The title stays empty, and no activity is started: the dialog takes the place of the
        // browser.
        assertEquals("", ((TextView) dialog.getView().findViewById(R.id.web_title)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clicking close removes the dialog after one more looper pass.
        dialog.getView().findViewById(R.id.web_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(WebDialogFragment.TAG));
    }
}
