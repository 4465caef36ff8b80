package com.talsano.android.prophetname.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.talsano.android.lib.app.fragment.dialog.KDialogFragment;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.view.GotoListAdapter;

/**
 * Lists all name indexes for the user to jump to and reports the chosen position to the hosting
 * activity.
 */
public class GotoDialogFragment extends KDialogFragment {

	private static final String ARG_THEME_RES_ID = "theme";
	
	/**
	 * Starts as the no-op callbacks so a choice before attach, or after detach, calls nothing on a
	 * missing activity.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	
	/**
	 * Creates a new instace of the dialog fragment.
	 * 
	 * @return a new instance
	 */
	public static GotoDialogFragment newInstance() {
		return newInstance(0);
	}
	
	/**
	 * Creates a new instace of the dialog fragment.
	 * 
	 * @param themeResId the theme id for the dialog, or 0 to use the default theme
	 * @return a new instance
	 */
	public static GotoDialogFragment newInstance(final int themeResId) {
		Bundle b = new Bundle();
		b.putInt(ARG_THEME_RES_ID, themeResId);
		
		GotoDialogFragment f = new GotoDialogFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int themeResId = getArguments().getInt(ARG_THEME_RES_ID);
		
		AlertDialog.Builder builder;
		
		// A non-zero theme wraps the activity context so the dialog is styled with that theme; 0
		// keeps the default.
		if (themeResId != 0) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), themeResId));
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		
		GotoListAdapter adapter = new GotoListAdapter(getActivity(), NameIndex.getNameIndexList(getActivity()));
		
		return builder
		.setTitle(R.string.menu_goto)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallbacks != null) {
					// which is the row position in the adapter, which follows the order of
					// getNameIndexList.
					mCallbacks.onGotoSelected(which);
				}
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK only closes the dialog and sends no selection.
				dismiss();
			}
		})
		.create();
	}
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback that notifies a goto was selected
		 * 
		 * @param index the goto index of the list item
		 */
		void onGotoSelected(final int index);
	}
	
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onGotoSelected(int index) {

		}
	};

}
