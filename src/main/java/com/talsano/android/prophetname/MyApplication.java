/*
 * Sets up app-wide services at startup and forces the app's resources into the language saved in
 * preferences. It keeps that language even when a system configuration change would bring back the
 * device locale.
 */
package com.talsano.android.prophetname;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.talsano.android.lib.app.KApplication;
import com.talsano.android.prophetname.util.MyPreference;

import java.util.Locale;

public class MyApplication extends KApplication {
	/**
	 * Null until a non-empty language is first applied; onConfigurationChanged does nothing while
	 * it is null.
	 */
	private Locale mLocale = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		if (!IS_DEBUG) {
			// Initialize Crashlytics
			Crashlytics.start(this);
		}
		
		clearWebViewCache();
		
		// With readAgain false, the defaults from the preferences XML are applied only once and do
		// not overwrite values already saved.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		initImageLoader(R.drawable.name_stub, true);
	}
	
	/**
	 * Applies the language saved in the preferences.
	 */
	public void updateLocale() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String lang = pref.getString(MyPreference.Settings.Key.LANGUAGE, "");
		
		updateLocale(lang);
	}
	
	public void updateLocale(String lang) {
		// An empty code, such as the "" default when nothing is saved, leaves the locale
		// unchanged.
		if (TextUtils.isEmpty(lang)) return;
		// Skips the work when the requested language already matches the applied one, e.g. "en"
		// asked for twice.
		if (mLocale == null || !mLocale.getLanguage().equals(lang)) {
			Resources res = getBaseContext().getResources();
			Configuration config = new Configuration(res.getConfiguration());
			mLocale = new Locale(lang);
			Locale.setDefault(mLocale);
			config.locale = mLocale;
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A configuration change carries the system locale; when its language differs from the
		// saved one, a copy holding mLocale is pushed back into the resources.
		if (mLocale != null && !newConfig.locale.getLanguage().equals(mLocale.getLanguage())) {
			Configuration configClone = new Configuration(newConfig);
			configClone.locale = mLocale;
			Locale.setDefault(mLocale);
			
			Resources res = getBaseContext().getResources();
			res.updateConfiguration(configClone, res.getDisplayMetrics());
		}
	}

}
