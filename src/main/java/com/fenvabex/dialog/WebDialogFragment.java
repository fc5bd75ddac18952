/*
 * show packs the title and url into the fragment's arguments, which Android keeps across
 * recreation. onCreateView reads them back to fill the title bar and load the page. The style is
 * set in onCreate because it must be chosen before the dialog is built.
 */
package com.fenvabex.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvabex.utils.ff.base.R;

/**
 * An in-app web page: a title bar with a close button over a WebView that loads the url. Links
 * open inside the dialog.
 */
public class WebDialogFragment extends DialogFragment {

    public static final String TAG = "WebDialogFragment";
    private static final String ARG_TITLE = "title";
    private static final String ARG_URL = "url";

    public static void show(FragmentManager manager, String title, String url) {
        WebDialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        // Fragments must be created through this method, because onCreateView reads getArguments()
        // without a null check.
        fragment.show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fenvabex_web_dialog, container, false);
        ((TextView) view.findViewById(R.id.web_title)).setText(getArguments().getString(ARG_TITLE));
        // dismissAllowingStateLoss lets the close button work even after the activity has saved
        // its state, where a plain dismiss would throw.
        view.findViewById(R.id.web_close).setOnClickListener(v -> dismissAllowingStateLoss());
        WebView webView = view.findViewById(R.id.web_view);
        // A bare WebViewClient keeps navigation in this WebView rather than handing links to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Scripts on the loaded page run only because of this setting.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }
}
