/*
 * Hosts a list of YouTube videos with an ad banner and passes a chosen video, or a search, to
 * another app. The list fragment is added only on first creation, with the launch intent's extras
 * as its arguments, since on recreation the fragment manager restores it. Both outgoing actions
 * use YouTube app intents when one resolves and fall back to generic intents otherwise; if no app
 * takes the intent the exception is logged and the user stays here.
 */
package com.talsano.android.prophetname.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeIntents;
import com.talsano.android.lib.app.ads.KAdUtils;
import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.fragment.YoutubeListFragment;
import com.talsano.android.prophetname.pojo.Youtube;
import com.talsano.android.prophetname.util.MyConstants;

public class YoutubeListActivity extends ActionBarActivity
		implements YoutubeListFragment.Callbacks {

	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();

		super.onCreate(savedInstanceState);
		setTitle(R.string.actvt_youtube_list_title);
		setContentView(R.layout.activity_youtube_list);

		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			Fragment newFragment = Fragment.instantiate(this, 
					YoutubeListFragment.class.getName(), getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, newFragment).commit();
		}

		// Added after the content view is set, and destroyed in onDestroy.
		mAdView = KAdUtils.addAdView(this, MyConstants.AD_UNIT_ID);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_youtube_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			EasyTracker.getTracker().sendEvent("Action Bar", "Home", "Home", 0L);
			finish();
			break;
		case R.id.action_new_window:
			EasyTracker.getTracker().sendEvent("Action Bar", "Search Youtube", "Search Youtube", 0L);
			String query = "25 rasul";
			Intent intent;
			// Falls back to a generic search intent carrying the same query when the YouTube app
			// cannot take it.
			if (YouTubeIntents.canResolveSearchIntent(this)) {
				intent = YouTubeIntents.createSearchIntent(this, query);
			}
			else {
				intent = new Intent(Intent.ACTION_SEARCH);
				intent.putExtra(SearchManager.QUERY, query);
			}
			// NO_HISTORY keeps the launched screen out of the back stack, and
			// CLEAR_WHEN_TASK_RESET drops it when the task is reset.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app takes the search
				e.printStackTrace();
			}
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		// Both handled items break to here and report the click as consumed.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop( this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mAdView != null) {
			mAdView.destroy();
		}
	}
	
	@Override
	public void onYoutubeVideoSelected(Youtube.Video video) {
		Intent intent;
		// The fallback opens the video's watch page through a plain view intent.
		if (YouTubeIntents.canResolvePlayVideoIntent(this)) {
			intent = YouTubeIntents.createPlayVideoIntent(this, video.videoId);
		}
		else {
			Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + video.videoId);
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app opens the video
			e.printStackTrace();
		}
	}
}
