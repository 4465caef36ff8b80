package com.talsano.android.lib.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

/**
 * Dialog that shows a URL in a WebView, with title and optional theme taken from the arguments.
 */
public class KWebViewDialogFragment extends KDialogFragment {

    private static final String ARG_THEME_RES_ID = "theme";

    private static final String ARG_TITLE_RES_ID = "title";

    private static final String ARG_URL = "url";


    /**
     * Create a new instance this fragment with the default theme
     *
     * @param titleResId Title Resource Id
     * @param url        URL to display in webview
     */
    public static KWebViewDialogFragment newInstance(int titleResId, String url) {
        // Theme 0 makes the builder use the activity's own theme.
        return newInstance(0, titleResId, url);
    }

    /**
     * Create a new instance this fragment with a custom theme resource id
     *
     * @param themeResId Theme Resource ID. Can be set to 0 to use the default theme
     * @param titleResId Title Resource Id
     * @param url        URL of webview to display
     */
    public static KWebViewDialogFragment newInstance(int themeResId, int titleResId, String url) {
        // All values are stored in arguments so a recreated fragment builds the same dialog.
        Bundle b = new Bundle();
        b.putInt(ARG_THEME_RES_ID, themeResId);
        b.putInt(ARG_TITLE_RES_ID, titleResId);
        b.putString(ARG_URL, url);

        KWebViewDialogFragment f = new KWebViewDialogFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * A public no-argument constructor is needed for the framework to re-create the fragment. Use
     * newInstance so the arguments are set.
     */
    public KWebViewDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new WebView is built each time the dialog is created, so the page loads again after
        // recreation.
        WebView webView = new WebView(getActivity());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(getArguments().getString(ARG_URL));

        AlertDialog.Builder builder;

        int themeResId = getArguments().getInt(ARG_THEME_RES_ID);
        // Only a non-zero theme wraps the activity context; 0 keeps the default.
        if (themeResId != 0)
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), themeResId));
        else
            builder = new AlertDialog.Builder(getActivity());

        return builder
                .setTitle(getArguments().getInt(ARG_TITLE_RES_ID))
                .setView(webView)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismiss();
                            }
                        }
                )
                .create();
    }
}
