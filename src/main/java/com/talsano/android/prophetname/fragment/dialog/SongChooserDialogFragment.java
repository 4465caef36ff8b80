package com.talsano.android.prophetname.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.talsano.android.lib.app.fragment.dialog.KDialogFragment;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.player.SongData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

/**
 * Lists the songs described in the bundled audio/audiodata.json asset and reports the chosen song
 * to the hosting activity.
 */
public class SongChooserDialogFragment extends KDialogFragment {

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
	public static SongChooserDialogFragment newInstance() {
		return newInstance(0);
	}
	
	/**
	 * Creates a new instace of the dialog fragment.
	 * 
	 * @param themeResId the theme id for the dialog, or 0 to use the default theme
	 * @return a new instance
	 */
	public static SongChooserDialogFragment newInstance(final int themeResId) {
		Bundle b = new Bundle();
		b.putInt(ARG_THEME_RES_ID, themeResId);
		
		SongChooserDialogFragment f = new SongChooserDialogFragment();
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
		
		List<SongData> songDataList = null;
		
		try {
			InputStream in = getResources().getAssets().open("audio/audiodata.json");
			String songDataJson;
			try {
				songDataJson = IOUtils.toString(in, Charsets.UTF_8);
			} finally {
				in.close();
			}
			
			// The asset must hold a JSON array whose entries map to SongData.
			SongData[] songDataArray = (new Gson()).fromJson(songDataJson, SongData[].class);
			songDataList = Arrays.asList(songDataArray);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Each row shows its SongData through ArrayAdapter's default toString rendering in the
		// simple item layout.
		final ArrayAdapter<SongData> adapter = new ArrayAdapter<SongData>(getActivity(), 
				R.layout.k_row_simple_item, songDataList);
		
		return builder
		.setTitle(R.string.dlog_choose_song_title)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallbacks != null) {
					// The adapter item at the tapped position is passed on, so the order in the
					// JSON file is the order shown.
					mCallbacks.onSongSelected(adapter.getItem(which));
				}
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
		 * Callback that notifies a song was selected
		 * 
		 * @param songData the selected song
		 */
		void onSongSelected(final SongData songData);
	}
	
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onSongSelected(SongData songData) {
			// do nothing
		}
	};

}
