/*
 * Hosts an IntroFragment in the single-pane fragment container under an action bar with Up
 * enabled; Up finishes the activity.
 */
package com.talsano.android.prophetname.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.fragment.IntroFragment;

/**
 * Single-pane screen that shows the introduction page.
 */
public class IntroActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();
		super.onCreate(savedInstanceState);
		setTitle(R.string.sm_intro);
		setContentView(R.layout.k_activity_single_pane);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Adds the fragment only on first creation: after a recreate the fragment manager restores
		// the existing IntroFragment, and adding again would put a second copy in the container.
		if (savedInstanceState == null) {
			Fragment newFragment = Fragment.instantiate(this, IntroFragment.class.getName());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, newFragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up just closes the screen, the same as Back.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
