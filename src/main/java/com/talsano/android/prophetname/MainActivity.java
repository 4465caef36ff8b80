/*
 * Routes app launch: once a language has been chosen it goes straight to the name list, otherwise
 * it shows the language setup fragment. That fragment's callback saves the choice and then
 * continues to the list.
 */
package com.talsano.android.prophetname;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.talsano.android.prophetname.activity.NameListActivity;
import com.talsano.android.prophetname.fragment.SetupLangFragment;
import com.talsano.android.prophetname.util.MyPreference;

public class MainActivity extends ActionBarActivity implements SetupLangFragment.Callbacks {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isSetupLang = pref.getBoolean(MyPreference.Key.ALREADY_SETUP_LANG, false);
		if (isSetupLang) {
			gotoNameList();
		} else {
			setContentView(R.layout.k_activity_single_pane);
		
			// On recreation the fragment manager restores the setup fragment, so adding it again
			// would stack a duplicate.
			if (savedInstanceState == null) {
				Fragment newFragment = Fragment.instantiate(this,
						SetupLangFragment.class.getName(), getIntent().getExtras());
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.add(R.id.fragment_container, newFragment);
				ft.commit();
			}
		}
	}
	
	private void gotoNameList() {
		Intent intent = new Intent(this, NameListActivity.class);
		startActivity(intent);
		// Finishing removes this activity so Back from the list does not return here.
		finish();
	}

	@Override
	public void onLanguageSelected(String langName, String langCode) {
		// commit() writes the flag and language code synchronously, before the next activity
		// starts.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putBoolean(MyPreference.Key.ALREADY_SETUP_LANG, true)
		.putString(MyPreference.Settings.Key.LANGUAGE, langCode)
		.commit();
		
		gotoNameList();
	}
}
