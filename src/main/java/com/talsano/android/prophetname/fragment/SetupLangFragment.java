/*
 * Lists the language names from a string array. A tap reports the name shown on that row and the
 * code at the same index of a second array to the host activity, which must implement Callbacks or
 * attaching throws.
 */
package com.talsano.android.prophetname.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talsano.android.lib.app.fragment.KListFragment;
import com.talsano.android.prophetname.R;

/**
 * First-start language list; the chosen name and its code from the parallel arrays go to the host.
 */
public class SetupLangFragment extends KListFragment {

	public interface Callbacks {
		public void onLanguageSelected(String langName, String langCode);
	}

	private Callbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing at attach time catches a host without the interface before any row can be
		// tapped.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so a late click cannot reach a detached activity; onListItemClick
		// checks for null.
		mCallbacks = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.setup_lang_title);
		setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.k_row_simple_item,
				getResources().getStringArray(R.array.lang_names)));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// lang_names and lang_code_values are read as parallel arrays, and the row position
		// indexes both. They must keep the same order and length, or a short codes array throws
		// here.
		String[] codes = getResources().getStringArray(R.array.lang_code_values);
		if (mCallbacks != null) {
			mCallbacks.onLanguageSelected((String) l.getItemAtPosition(position), codes[position]);
		}
	}
}
