package com.talsano.android.prophetname.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.talsano.android.lib.app.fragment.dialog.KDialogFragment;
import com.talsano.android.prophetname.R;

/**
 * Tells the user there is no internet connection and reports whether they chose to proceed or
 * cancel.
 */
public class NoInternetProceedDialogFragment extends KDialogFragment {

	private static final String ARG_THEME_RES_ID = "theme";
	
	/**
	 * Starts as the no-op callbacks so a button press before attach, or after detach, calls
	 * nothing on a missing activity.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	
	/**
	 * Creates a new instace of the dialog fragment.
	 * 
	 * @return a new instance
	 */
	public static NoInternetProceedDialogFragment newInstance() {
		return newInstance(0);
	}
	
	/**
	 * Creates a new instace of the dialog fragment.
	 * 
	 * @param themeResId the theme id for the dialog, or 0 to use the default theme
	 * @return a new instance
	 */
	public static NoInternetProceedDialogFragment newInstance(final int themeResId) {
		Bundle b = new Bundle();
		b.putInt(ARG_THEME_RES_ID, themeResId);
		
		NoInternetProceedDialogFragment f = new NoInternetProceedDialogFragment();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Fails on attach instead of at the first button press when the host lacks the callbacks.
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
		
		return builder
		.setTitle(R.string.dlog_no_internet_proceed_title)
		.setMessage(R.string.dlog_no_internet_proceed_msg)
		.setPositiveButton(R.string.dlog_btn_proceed, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallbacks != null) {
					mCallbacks.onNoInternetProceedClick();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallbacks != null) {
					mCallbacks.onNoInternetCancelClick();
				}
			}
		})
		.create();
	}
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of the
	 * user's choice.
	 */
	public interface Callbacks {
		/**
		 * Callback that notifies the user has proceeded after reading the no internet dialog
		 */
		void onNoInternetProceedClick();
		
		/**
		 * Callback that notifies the user has canceled after reading the no internet dialog
		 */
		void onNoInternetCancelClick();
	}
	
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onNoInternetProceedClick() {}
		@Override
		public void onNoInternetCancelClick() {}
	};

}
