/*
 * Hosts the main names screen: a grid or list fragment chosen from the saved view-as preference, a
 * navigation drawer, a banner ad and an interstitial shown on back press. A shared media player
 * wrapper drives playback. The play action toggles it, or first opens a song chooser if the player
 * is not initialised yet. While playing and resumed, each index change is forwarded to the current
 * fragment to highlight, and optionally scroll to, that name. Pausing, playback finishing or
 * leaving stops the listening, and every finish stops and releases the player.
 */
package com.talsano.android.prophetname.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talsano.android.lib.app.activity.KDrawerMenuActivity;
import com.talsano.android.lib.app.ads.KAdUtils;
import com.talsano.android.lib.app.pojo.DrawerItem;
import com.talsano.android.lib.app.util.KAppUtils;
import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.fragment.NameListFragment;
import com.talsano.android.prophetname.fragment.NamesGridFragment;
import com.talsano.android.prophetname.fragment.SnapListFragment;
import com.talsano.android.prophetname.fragment.dialog.SongChooserDialogFragment;
import com.talsano.android.prophetname.player.MediaPlayerWrapper;
import com.talsano.android.prophetname.player.SongData;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.DialogUtils;
import com.talsano.android.prophetname.util.InactiveNotifier;
import com.talsano.android.prophetname.util.MyConstants;
import com.talsano.android.prophetname.util.MyPreference;

import java.util.List;

public class NameListActivity extends KDrawerMenuActivity
		implements NamesGridFragment.Callbacks, NameListFragment.Callbacks,
			SongChooserDialogFragment.Callbacks, MediaPlayerWrapper.OnIndexChangeListener
{
	/**
	 * Milliseconds to wait after highlighting stops before the fragment drops its highlighted
	 * item, so at 1000 the last name stays marked for one second.
	 */
	private static final long HIGHLIGHT_REMOVE_DELAY = 1000;
	
	/**
	 * The grid or list fragment now in the container. After recreation it is found again by the
	 * tag "mSnapFragment", so every add or replace must use that same tag.
	 */
	private SnapListFragment mSnapFragment;
	private SharedPreferences mPrefs;
	
	private AdView mAdView;
	private InterstitialAd mInterstitial;
	
	/**
	 * Registered in onCreate and removed in onDestroy; when playback ends it stops highlighting
	 * and rebuilds the options menu so the play item shows play again.
	 */
	private MediaPlayerWrapper.OnFinishListener mFinishListener = new MediaPlayerWrapper.OnFinishListener() {			
		@Override
		public void onFinish() {
			stopHighlight();
			supportInvalidateOptionsMenu();
		}
	};
	
	/**
	 * Subscribes to the player's index changes so onIndexChange runs for each new name, and keeps
	 * the screen on during playback; called when playback starts or the activity resumes while
	 * playing.
	 */
	public void startHighlight() {
		mp().addOnIndexChangeListener(this);
		// Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Undoes startHighlight. The highlight removal is posted to a Handler instead of done at once,
	 * so the last highlighted name stays visible for HIGHLIGHT_REMOVE_DELAY.
	 */
	private void stopHighlight() {
		mp().removeOnIndexChangeListener(this);
		// Clear keep screen on
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Remove any highlight
		if (mSnapFragment != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mSnapFragment.removeHighlightedItem();
				}
			}, HIGHLIGHT_REMOVE_DELAY);
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();
		// The locale is applied before super.onCreate so the views and strings created during
		// creation use the chosen language.
		super.onCreate(savedInstanceState);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Cancelled whenever this screen is created and updated again in onDestroy when the
		// reminder setting is on.
		InactiveNotifier.cancel(this);
		
		// Only a fresh start adds a fragment; after recreation the fragment manager has already
		// restored it, and adding again would stack a second one. The first fragment gets false
		// and -1 rather than the snap setting and player index that switchContent passes.
		if (savedInstanceState == null) {
			int viewAs = mPrefs.getInt(MyPreference.Settings.Key.VIEW_AS, MyPreference.Settings.Value.VIEW_AS_GRID);
			if (viewAs == MyPreference.Settings.Value.VIEW_AS_GRID) {
				mSnapFragment = NamesGridFragment.newInstance(false, -1);
			} else if (viewAs == MyPreference.Settings.Value.VIEW_AS_LIST) {
				mSnapFragment = NameListFragment.newInstance(false, -1);
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fragment_container, mSnapFragment, "mSnapFragment").commit();
		} else {
			mSnapFragment = (SnapListFragment) getSupportFragmentManager().findFragmentByTag("mSnapFragment");
		}
		
        mAdView = KAdUtils.addAdView(this, MyConstants.AD_UNIT_ID);
		// The interstitial is created only when shouldShowRateDialog returns false; otherwise
		// mInterstitial stays null and back press keeps its default behaviour.
		if (!shouldShowRateDialog()) {
			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(MyConstants.AD_UNIT_ID);
			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Closing the interstitial finishes the activity, because onBackPressed showed
					// the ad instead of calling super.
					super.onAdClosed();
					// Leave once the interstitial shown on back press is closed
					finish();
				}
			});
			// The request marks the emulator as a test device.
			mInterstitial.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		}
		
		// Listener for the finish
		mp().addOnFinishListener(mFinishListener);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setDrawerTitle(R.string.k_sm_menu, R.string.actvt_name_list_title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.destroy();
		}
		// Pairs with addOnFinishListener in onCreate. The reminder preference counts as enabled
		// when it was never set.
		mp().removeOnFinishListener(mFinishListener);
		// Do it only if enabled
		if (mPrefs.getBoolean(MyPreference.Settings.Key.INACTIVE_REMINDER, true)) {
			InactiveNotifier.update(this);
		}
	}
	
	@Override
	public void onBackPressed() {
		// While the ad is not loaded, or was never created, back press behaves normally.
		if (mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_name_list, menu);
		return true;
	}

	@Override
	protected void updateMenuOnDrawerToggle(Menu menu, boolean drawerOpen) {
		// Play and view-as are hidden while the drawer is open; on closing, their icons and titles
		// are refreshed from the player state and the stored view-as value, which may have changed
		// meanwhile.
		menu.findItem(R.id.action_play).setVisible(!drawerOpen);
		menu.findItem(R.id.action_view_as).setVisible(!drawerOpen);
		
		// When the drawer is closed, update the menus to their current state
		if (!drawerOpen) {
			MenuItem menuItem = menu.findItem(R.id.action_play);
			updatePlayMenuItem(menuItem);
			
			menuItem = menu.findItem(R.id.action_view_as);
			updateViewAsMenuItem(menuItem);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
			case R.id.action_view_as:
				EasyTracker.getTracker().sendEvent("Action Bar", "View As", "View As", 0L);
				switchContent();
				updateViewAsMenuItem(item);
				break;
			
			case R.id.action_play:
				EasyTracker.getTracker().sendEvent("Action Bar", "Play", "Play", 0L);
				// Before a song is initialised there is nothing to play, so the user picks one
				// first; onSongSelected then initialises and starts it.
				if (mp().isInit()) {
					doPlayPause(item);
				} else {
					// Song chooser dialog
					DialogUtils.show(getSupportFragmentManager(), DialogUtils.TYPE_SONG_CHOOSER);
				}
				break;
			
			default:
				retVal = super.onOptionsItemSelected(item);
		}
		
		return retVal;
	}
	
	private void updatePlayMenuItem(MenuItem item) {
		if (mp().isPlaying()) {
			item.setIcon(R.drawable.ic_action_pause);
			item.setTitle(R.string.menu_pause);
		} else {
			item.setIcon(R.drawable.ic_action_play);
			item.setTitle(R.string.menu_play);
		}
	}
	
	/**
	 * The item offers the other layout: with the grid stored it shows the list icon and title, and
	 * the reverse for the list. It must run after switchContent has saved the new value.
	 */
	private void updateViewAsMenuItem(MenuItem item) {
		int viewAs = mPrefs.getInt(MyPreference.Settings.Key.VIEW_AS, MyPreference.Settings.Value.VIEW_AS_GRID);
		if (viewAs == MyPreference.Settings.Value.VIEW_AS_GRID) {
			item.setIcon(R.drawable.ic_action_view_as_list);
			item.setTitle(R.string.menu_view_as_list);
		} else if (viewAs == MyPreference.Settings.Value.VIEW_AS_LIST) {
			item.setIcon(R.drawable.ic_action_view_as_grid);
			item.setTitle(R.string.menu_view_as_grid);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopHighlight();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the menu so the play item reflects playback that may have changed while paused,
		// then resumes highlighting if the player is still running.
		supportInvalidateOptionsMenu();
		if (mp().isPlaying()) {
			startHighlight();
		}
	}
	
	@Override
	public void finish() {
		// Every finish of this activity, including the one after the interstitial closes, stops
		// and releases the shared player first.
		if (mp().isPlaying()) {
			mp().stop();
		}
		mp().release();
		super.finish();
	}
	
	private MediaPlayerWrapper mp() {
		return MediaPlayerWrapper.getInstance(this);
	}
	
	/**
	 * Swaps grid for list or list for grid. The new fragment gets the snap setting and the
	 * player's current index, and the chosen layout is saved for the next onCreate and
	 * updateViewAsMenuItem. Example: from the grid a NameListFragment is built and VIEW_AS_LIST is
	 * stored.
	 */
	private void switchContent() {
		SnapListFragment fragment = null;
		boolean shouldSnap = mPrefs.getBoolean(MyPreference.Settings.Key.NAME_SNAP, true);
		
		if (mSnapFragment instanceof NamesGridFragment) {
			fragment = NameListFragment.newInstance(shouldSnap, mp().getCurrentIndex());
		} else {
			fragment = NamesGridFragment.newInstance(shouldSnap, mp().getCurrentIndex());
		}
			
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
				fragment, "mSnapFragment").commit();
		// The commit runs asynchronously, so the field is set directly instead of looking the
		// fragment up by tag.
		mSnapFragment = fragment;
		
		int viewAs = -1;
		if (fragment instanceof NamesGridFragment) {
			viewAs = MyPreference.Settings.Value.VIEW_AS_GRID;
		} else if (fragment instanceof NameListFragment) {
			viewAs = MyPreference.Settings.Value.VIEW_AS_LIST;
		}
		mPrefs.edit().putInt(MyPreference.Settings.Key.VIEW_AS, viewAs).commit();
	}
	
	@Override
	public void onListItemSelected(int nameIndex) {
		Intent intent = new Intent(this, NameDetailsActivity.class);
		intent.putExtra(NameDetailsActivity.NAME_INDEX, nameIndex);
		startActivity(intent);
	}

	@Override
	public void onGridItemSelected(int nameIndex) {
		// Grid and list taps both open the details screen for the chosen index.
		onListItemSelected(nameIndex);
	}
	
	@Override
	public void onDrawerMenuItemSelected(int index, int id) {
		super.onDrawerMenuItemSelected(index, id);
		
		// The id is the string resource each DrawerItem was built with in initDrawerItemList, so a
		// new drawer entry needs a matching case here.
		switch (id) {
			case R.string.sm_intro:
				Intent intro = new Intent(this, IntroActivity.class);
				startActivity(intro);
				break;
				
			case R.string.sm_slideshow:
				Intent slideIntent = new Intent(this, SlideShowActivity.class);
				startActivity(slideIntent);
				break;
				
			case R.string.sm_bookmark:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "Bookmarks", "Bookmarks", 0L);
				Bookmark bookmark = Bookmark.getInstance(this);
				// With no bookmarks an info dialog is shown instead of an empty bookmark screen;
				// otherwise the bookmark index list is refreshed before that screen opens.
				if (bookmark.size() <= 0) {
					KAppUtils.showInfoDialog(this,
							R.string.nl_bookmark_empty_dlog_title, R.string.nl_bookmark_empty_dlog_msg);
				} else {
    				NameIndex.refreshBookmarkIndexList(this);
    				Intent bmIntent = new Intent(this, BookmarkActivity.class);
    				startActivity(bmIntent);
				}
				break;
				
			case R.string.sm_youtube:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "Youtube", "Youtube", 0L);				
				Intent youtubeIntent = new Intent(this, YoutubeListActivity.class);
				startActivity(youtubeIntent);
				break;
				
			case R.string.sm_settings:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "Settings", "Settings", 0L);
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
				break;
				
			case R.string.sm_feedback:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "Feedback", "Feedback", 0L);
				showFeedbackDialog();
				break;
				
			case R.string.sm_rate:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "Rate", "Rate", 0L);
				KAppUtils.rateApp(this);
				break;
				
			case R.string.sm_about:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "About", "About", 0L);
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				startActivity(aboutIntent);
				break;
				
			case R.string.sm_other_apps:
				EasyTracker.getTracker().sendEvent("SlidingMenu", "Other Apps", "Other Apps", 0L);
				KAppUtils.gotoMoreAppMarket(this);
				break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected List<DrawerItem> initDrawerItemList(List<DrawerItem> drawerList) {
		// Items appear in the order added; the title-type item starts a second group of entries.
		drawerList.add(new DrawerItem(R.string.sm_intro));
		drawerList.add(new DrawerItem(R.string.sm_slideshow, true));
		drawerList.add(new DrawerItem(R.string.sm_bookmark));
		drawerList.add(new DrawerItem(R.string.sm_youtube));
		drawerList.add(new DrawerItem(R.string.sm_settings));
		drawerList.add(new DrawerItem(R.string.sm_others, DrawerItem.TYPE_TITLE));
		drawerList.add(new DrawerItem(R.string.sm_feedback));
		drawerList.add(new DrawerItem(R.string.sm_rate));
		drawerList.add(new DrawerItem(R.string.sm_about));
		drawerList.add(new DrawerItem(R.string.sm_other_apps));
		return drawerList;
	}

	@Override
	public void onSongSelected(SongData song) {
		// A chosen song initialises the player and starts it at once; doPlayPause gets null
		// because no menu item is at hand here, so the whole menu is rebuilt.
		mp().init(song);
		doPlayPause(null);
	}
	
	/**
	 * Toggles playback and highlighting together. Given a menu item it updates only that item;
	 * given null it rebuilds the options menu.
	 */
	private void doPlayPause(MenuItem item) {
		if (mp().isPlaying()) {
			mp().pause();
			stopHighlight();
		} else {
			mp().start();
			startHighlight();
		}
		
		if (item != null) {
			updatePlayMenuItem(item);
		} else {
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onIndexChange(int index, boolean isInvalid, boolean isInvalidLast) {
		// An invalid index clears the highlight. Otherwise that index is highlighted and, when
		// snapping is on (default true), scrolled into view; isInvalidLast is not read here.
		if (mSnapFragment != null) {
			if (isInvalid) {
				mSnapFragment.removeHighlightedItem();
			} else {
				mSnapFragment.setHighlightedItem(index);
				if (mPrefs.getBoolean(MyPreference.Settings.Key.NAME_SNAP, true)) {
					mSnapFragment.scrollToPosition(index);
				}
			}
		}
	}
}
