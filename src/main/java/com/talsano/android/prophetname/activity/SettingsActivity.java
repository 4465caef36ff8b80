/*
 * Shows the app's preference screen and keeps the language and background summaries set to the
 * readable name of each stored code. Changing the language applies the new locale at once and
 * tells the user in a dialog; changing the background loads the matching image set. Both listeners
 * return true, so every new value is saved. The up button closes the screen.
 */
package com.talsano.android.prophetname.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.image.BackgroundImages;
import com.talsano.android.prophetname.util.MyPreference;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();
		// The locale is applied before super.onCreate so the titles shown on this screen use the
		// chosen language.
		super.onCreate(savedInstanceState);
		setTitle(R.string.actvt_settings_title);
		// The action bar up button is enabled from API 11 on. getActionBar can return null, so
		// the result is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar bar = getActionBar();
			if (bar != null) {
				bar.setDisplayHomeAsUpEnabled(true);
			}
		}
		addPreferencesFromResource(R.xml.preferences);
		
		// Language preference
		ListPreference langPref = (ListPreference) findPreference(MyPreference.Settings.Key.LANGUAGE);
		langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String newLang = newValue.toString();
				// The listener runs before the new value is stored, so the preferences still hold
				// the old code; choosing the current language again does nothing.
				String oldLang =
						preference.getSharedPreferences().getString(MyPreference.Settings.Key.LANGUAGE, "");
				if (!oldLang.equals(newLang)) {
					preference.setSummary(getLanguageName(newLang));
					
					((MyApplication) getApplication()).updateLocale(newLang);
					
					new AlertDialog.Builder(SettingsActivity.this)
						.setTitle(R.string.sett_lang_restart_dlog_title)
						.setMessage(R.string.sett_lang_restart_dlog_msg)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.show();
				}
				return true;
			}
		});
		
		// Sets the first summary; the listener only updates it on later changes.
		String lang = langPref.getSharedPreferences().getString(MyPreference.Settings.Key.LANGUAGE, "");
		langPref.setSummary(getLanguageName(lang));
		
		ListPreference bgPref = (ListPreference) findPreference(MyPreference.Settings.Key.BACKGROUND);
		bgPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Images are loaded on every selection, even the current one, before the change
				// check; the value is parsed as an integer code.
				BackgroundImages.getInstance().loadImages(Integer.parseInt(newValue.toString()));
				String newBg = newValue.toString();
				String oldBg =
						preference.getSharedPreferences().getString(MyPreference.Settings.Key.BACKGROUND, "");
				// Update the shown background name
				if (!oldBg.equals(newBg)) {
					preference.setSummary(getBgName(newBg));
				}
				return true;
			}
		});
		
		String bg = bgPref.getSharedPreferences().getString(MyPreference.Settings.Key.BACKGROUND, "");
		bgPref.setSummary(getBgName(bg));
	}
	
	/**
	 * Maps a code to its name by position, so both arrays must list entries in the same order: the
	 * code at index 2 of lang_code_values gets the name at index 2 of lang_names.
	 */
	private String getLanguageName(String langCode) {
		List<String> langList = Arrays.asList(getResources().getStringArray(R.array.lang_names));
		List<String> langCodeList = Arrays.asList(getResources().getStringArray(R.array.lang_code_values));
		return langList.get(langCodeList.indexOf(langCode));
	}
	
	/**
	 * Same positional lookup for backgrounds, using bg_names and bg_code_values.
	 */
	private String getBgName(String bgCode) {
		List<String> bgList = Arrays.asList(getResources().getStringArray(R.array.bg_names));
		List<String> bgCodeList = Arrays.asList(getResources().getStringArray(R.array.bg_code_values));
		return bgList.get(bgCodeList.indexOf(bgCode));
				
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		
		switch (item.getItemId()) {
			// The up button just finishes this activity, returning to the screen that opened it.
			case android.R.id.home:
				EasyTracker.getTracker().sendEvent("Action Bar", "Home", "Home", 0L);
				finish();
				retVal = true;
				break;
			
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		
		return retVal;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
