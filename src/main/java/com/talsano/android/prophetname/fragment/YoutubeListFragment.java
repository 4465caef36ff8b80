/*
 * Lists videos read from the bundled youtube.json asset and passes a tapped video to the host
 * activity. onCreate builds an empty adapter and starts loader 0. The loader reads the asset and
 * parses it with Gson off the main thread, and onLoadFinished refills the adapter, which
 * onViewCreated attaches to the list. Between onAttach and onDetach, clicks go to the host's
 * Callbacks; at other times they go to a no-op instance. Image loading pauses while the list
 * scrolls or flings.
 */
package com.talsano.android.prophetname.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.talsano.android.lib.app.fragment.KFragment;
import com.talsano.android.lib.app.loader.KAsyncLoader;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.Youtube;
import com.talsano.android.prophetname.view.YoutubeListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class YoutubeListFragment extends KFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Youtube> {
	/**
	 * Starts as the no-op instance, so a click before attach or after detach does nothing instead
	 * of dereferencing null.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	
	private ListView mList;
	private YoutubeListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_youtube_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is built in onCreate rather than onViewCreated, so it is reused when only
		// the view is recreated, and loader results that arrive early still land in it.
		mAdapter = new YoutubeListAdapter(getActivity(), new ArrayList<Youtube.Video>());
		
		// Loader id 0 with no args; initLoader reuses an existing loader with that id and delivers
		// its last result again instead of reloading.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mList = (ListView) view.findViewById(android.R.id.list);

		final boolean pauseOnScroll = true;
		final boolean pauseOnFling = true;
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		mList.setOnScrollListener(listener);
		mList.setOnItemClickListener(this);
		
		mList.setAdapter(mAdapter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		EasyTracker.getTracker().sendView("Fragment Youtube List");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host without Callbacks fails here at attach time, not later on the first click.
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
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		mCallbacks.onYoutubeVideoSelected(mAdapter.getItem(pos));
	}
	
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		void onYoutubeVideoSelected(Youtube.Video video);
	}
	
	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onYoutubeVideoSelected(Youtube.Video video) {

		}
	};

	@Override
	public Loader<Youtube> onCreateLoader(int loaderId, Bundle args) {
		return new KAsyncLoader<Youtube>(getActivity()) {
			@Override
			public Youtube loadInBackground() {
				
				String youtubeData = null;
				
				try {
					// With no activity available this returns null, and onLoadFinished then leaves
					// the adapter empty.
					if (getActivity() == null) {
						return null;
					}
					
					InputStream in = getResources().getAssets().open("youtube.json");
					try {
						youtubeData = IOUtils.toString(in, Charsets.UTF_8);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// If reading fails, youtubeData stays null, Gson returns null for a null
					// string, and the list ends up empty.
					e.printStackTrace();
				}

				return (new Gson()).fromJson(youtubeData, Youtube.class);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<Youtube> loader, Youtube data) {
		
		if (mAdapter != null) {
			// The adapter is cleared before adding, so a repeated delivery replaces the list
			// instead of appending duplicates.
			mAdapter.clear();
			
			if (data != null) {
				for (Youtube.Video vid : data.videos) {
					mAdapter.add(vid);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Youtube> loader) {
		// Clearing drops the adapter's references to the data of the loader being reset.
		if (mAdapter != null) {
			mAdapter.clear();
		}
	}
}
