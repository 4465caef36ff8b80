/*
 * Shows the about screen with the version text filled from the installed package's versionName,
 * under an action bar whose Up arrow only finishes the activity.
 */
package com.talsano.android.prophetname.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;

/**
 * Shows the app's name, logo and version.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();
		super.onCreate(savedInstanceState);
		setTitle(R.string.sm_about);
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info cannot be found, the version is left blank, so the about_version
			// text still formats with an empty argument instead of failing.
			version = "";
		}
		((TextView) findViewById(R.id.tvVersion)).setText(getString(R.string.about_version, version));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen and returns to whatever started it; it does not start a parent
			// activity.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
