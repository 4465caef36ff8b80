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
 * Asks the user to confirm a download and reports proceed or cancel to the hosting activity.
 */
public class DownloadConsentDialogFragment extends KDialogFragment {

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
	public static DownloadConsentDialogFragment newInstance() {
		// A theme id of 0 means the default dialog theme.
		return newInstance(0);
	}
	
	/**
	 * Creates a new instace of the dialog fragment.
	 * 
	 * @param themeResId the theme id for the dialog, or 0 to use the default theme
	 * @return a new instance
	 */
	public static DownloadConsentDialogFragment newInstance(final int themeResId) {
		Bundle b = new Bundle();
		b.putInt(ARG_THEME_RES_ID, themeResId);
		
		DownloadConsentDialogFragment f = new DownloadConsentDialogFragment();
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
		
		// A non-zero theme wraps the activity context so the dialog is styled with that theme.
		if (themeResId != 0) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), themeResId));
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		
		return builder
		.setTitle(R.string.dlog_download_proceed_title)
		.setMessage(R.string.dlog_download_proceed_msg)
		.setPositiveButton(R.string.dlog_btn_proceed, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallbacks != null) {
					mCallbacks.onDownloadProceedClick();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallbacks != null) {
					mCallbacks.onDownloadCancelClick();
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
		 * Callback that notifies the user has proceeded after reading the download consent dialog
		 */
		void onDownloadProceedClick();
		
		/**
		 * Callback that notifies the user has canceled after reading the download consent dialog
		 */
		void onDownloadCancelClick();
	}
	
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onDownloadProceedClick() {}
		@Override
		public void onDownloadCancelClick() {}
	};

}
