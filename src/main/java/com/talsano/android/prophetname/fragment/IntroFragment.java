/*
 * Shows an introductory page in a WebView and reports a screen view to analytics each time the
 * fragment starts. The page is a bundled HTML asset whose folder is chosen by the language stored
 * in the default shared preferences. The layout is inflated in onCreateView and only filled in
 * onViewCreated, once the WebView exists.
 */
package com.talsano.android.prophetname.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talsano.android.lib.app.fragment.KFragment;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.util.MyPreference;

public class IntroFragment extends KFragment {

    public IntroFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getTracker().sendView("Fragment Introduction");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String lang = preferences.getString(MyPreference.Settings.Key.LANGUAGE, "");
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // The stored language becomes a folder name under the assets content directory, so each
        // language offered in settings needs its own copy of this page.
        webView.loadUrl("file:///android_asset/content/" + lang + "/asmaulhusna_wiki.html");
    }

}
