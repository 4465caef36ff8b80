/*
 * Shows the names as a pager of fragments over a rotating background, and becomes a fullscreen,
 * non-swipeable slide show while the shared media player plays. On create it checks whether the
 * gold name images are all in the disk cache; if not, a dialog offers a download or an offline
 * start, and background loading waits for that choice or for the last name image. Backgrounds
 * cycle through mBgSwitchRunnable and mImageLoadListener, which schedule each other only while
 * mIsResumed is true. Player events and index changes move the pager and switch fullscreen on and
 * off, and a stop may show an interstitial whose close leaves fullscreen.
 */
package com.talsano.android.prophetname.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talsano.android.lib.app.ads.KAdUtils;
import com.talsano.android.lib.app.util.KAppUtils;
import com.talsano.android.prophetname.MyApplication;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.fragment.SlideShowFragment;
import com.talsano.android.prophetname.fragment.dialog.DownloadConsentDialogFragment;
import com.talsano.android.prophetname.fragment.dialog.GotoDialogFragment;
import com.talsano.android.prophetname.fragment.dialog.NoInternetProceedDialogFragment;
import com.talsano.android.prophetname.fragment.dialog.SongChooserDialogFragment;
import com.talsano.android.prophetname.image.BackgroundImages;
import com.talsano.android.prophetname.image.ImageRetriever;
import com.talsano.android.prophetname.image.NameImages;
import com.talsano.android.prophetname.player.MediaPlayerWrapper;
import com.talsano.android.prophetname.player.SongData;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.DialogUtils;
import com.talsano.android.prophetname.util.MyConstants;
import com.talsano.android.prophetname.util.MyPreference;
import com.talsano.android.prophetname.view.MediaController;
import com.talsano.android.prophetname.view.SwipeableViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class SlideShowActivity extends ActionBarActivity implements
		GotoDialogFragment.Callbacks, SongChooserDialogFragment.Callbacks,
		NoInternetProceedDialogFragment.Callbacks,
		DownloadConsentDialogFragment.Callbacks,
		MediaPlayerWrapper.OnIndexChangeListener {

	private AdView mAdView;
	private InterstitialAd mInterstitial;
	private SwipeableViewPager mPager;
	private MediaController mController;
	private ImageSwitcher mBgSwitcher;
	private Handler mHandler = new Handler();
	/**
	 * Background set code, read from preferences and passed to BackgroundImages both for loading
	 * and for the disk-cache check.
	 */
	private int mBgCode;
	private SharedPreferences mPrefs;
	/**
	 * Current fullscreen state; enableFullscreen compares against it, so repeated calls with the
	 * same value do nothing.
	 */
	private boolean mIsFullscreen;
	/**
	 * True between onResume and onPause; a background load that finishes while false schedules no
	 * further switch.
	 */
	private boolean mIsResumed;

	/**
	 * Pager position n shows entry n of this list, whose getIndex is handed to that page's
	 * fragment.
	 */
	private List<NameIndex> mNameIndexList;

	protected void onCreate(Bundle savedInstanceState) {
		((MyApplication) getApplication()).updateLocale();

		super.onCreate(savedInstanceState);
		setTitle(R.string.actvt_name_slide_show_title);

		setContentView(R.layout.activity_slide_show);
		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mNameIndexList = NameIndex.getNameIndexList(this);

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (SwipeableViewPager) findViewById(R.id.pager);
		// Keeps three pages on each side of the current one alive rather than rebuilding them on
		// every swipe.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new ScreenSlidePagerAdapter(
				getSupportFragmentManager()));

		// The player is a shared instance, so this listener must be removed in onDestroy or it
		// would keep calling into a finished activity.
		mp().addMediaListener(mMediaListener);

		mController = new MediaController(this);
		mController.setAnchorView((ViewGroup) findViewById(R.id.mainContainer));
		mController.setMediaPlayer(mp().getController());

		mAdView = KAdUtils.addAdView(this, MyConstants.AD_UNIT_ID, R.id.lyContent);

		// Create an interstitial
		mInterstitial = new InterstitialAd(this);
		// Set the adUnitId.
		mInterstitial.setAdUnitId(MyConstants.AD_UNIT_ID);
		// A shown interstitial is used up, so a new one is requested for the next stop; fullscreen
		// is left here because stopSlideShow skips that step when it shows the ad.
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				mInterstitial.loadAd(new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.build());
				enableFullscreen(false);
			}
		});
		// Begin loading a fullscreen ad
		mInterstitial.loadAd(new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build());

		// The preference holds the code as a string, so it is parsed; the landscape value is used
		// when nothing is set.
		mBgCode = Integer.parseInt(mPrefs.getString(MyPreference.Settings.Key.BACKGROUND, String.valueOf(MyPreference.Settings.Value.BG_LANDSCAPE)));
		// Runs after mBgCode is set, because it may start loading backgrounds at once.
		preloadNameImages();
	}

	/**
	 * Requesting the overlay feature lets the action bar float over the content, so hiding and
	 * showing it in enableFullscreen does not resize the pager.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// WARNING: keep this above super.setContentView()
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.setContentView(layoutResID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches this activity's callbacks from the shared image singletons and stops pending
		// loads so none complete into the destroyed views.
		NameImages nameImg = NameImages.getInstance();
		nameImg.setOnLastLoadListener(null);
		BackgroundImages.getInstance().setOnFirstLoadListener(null);
		nameImg.clearType();
		ImageLoader.getInstance().stop();

		mController.hide();
		mp().removeMediaListener(mMediaListener);
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_slide_show, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			EasyTracker.getTracker().sendEvent("Action Bar", "Home", "Home", 0L);
			finish();
			return true;
		case R.id.action_play:
			EasyTracker.getTracker().sendEvent("Action Bar", "Play", "Play", 0L);
			// With no song loaded the chooser dialog opens and onSongSelected starts playback; a
			// paused song resumes and enters slide-show mode; a playing one is left alone.
			if (!mp().isInit()) {
				DialogUtils.show(getSupportFragmentManager(), DialogUtils.TYPE_SONG_CHOOSER);
			} else if (!mp().isPlaying()){
				mp().start();
				startSlideShow();
			}
			return true;
		case R.id.action_goto:
			EasyTracker.getTracker().sendEvent("Action Bar", "Goto", "Goto", 0L);
			DialogUtils.show(getSupportFragmentManager(), DialogUtils.TYPE_GO_TO_NAME);
			return true;
		case R.id.action_settings:
			EasyTracker.getTracker().sendEvent("Action Bar", "Settings", "Settings", 0L);
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Controls appear on any touch or key, but only once a song has been loaded into the
		// player.
		if (mp().isInit()) {
			mController.show();
		}
	}

	private MediaPlayerWrapper mp() {
		// Every call returns the process-wide player, so its state outlives this activity.
		return MediaPlayerWrapper.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The factory may be set only once, so later resumes reuse the switcher.
		if (mBgSwitcher == null) {
			mBgSwitcher = (ImageSwitcher) findViewById(R.id.bgSwitcher);
			mBgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				public View makeView() {
					ImageView imageView = new ImageView(
							getApplicationContext());
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
							ImageSwitcher.LayoutParams.MATCH_PARENT,
							ImageSwitcher.LayoutParams.MATCH_PARENT));
					return imageView;
				}
			});
		}

		// Set before firstBgLoad so that a load completing at once still schedules its next
		// switch.
		mIsResumed = true;
		firstBgLoad();

		// Undoes the stopSlideShow(false) from onPause when a song is still loaded.
		if (mp().isInit()) {
			startSlideShow();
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

		EasyTracker.getInstance().activityStop( this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Clearing the flag and the pending callback together stops the background cycle;
		// stopSlideShow(false) leaves fullscreen without an ad.
		mIsResumed = false;
		mHandler.removeCallbacks(mBgSwitchRunnable);
		stopSlideShow(false);

	}

	/**
	 * One step of the cycle: asks for the next background; mImageLoadListener shows it and
	 * schedules the following step.
	 */
	private Runnable mBgSwitchRunnable = new Runnable() {
		@Override
		public void run() {
			ImageLoader.getInstance().loadImage(
					BackgroundImages.getInstance().getNextUri(),
					mImageLoadListener);
		}
	};

	private ImageLoadingListener mImageLoadListener = new SimpleImageLoadingListener() {
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);

			((ImageView) mBgSwitcher.getNextView()).setImageBitmap(loadedImage);
			mBgSwitcher.showNext();

			// Each background stays 12 seconds (12000 ms) counted from when its image has loaded,
			// so slow loads lengthen the cycle rather than overlap. A load that ends while paused
			// schedules no step, and at most one step is pending.
			mHandler.removeCallbacks(mBgSwitchRunnable);
			if (mIsResumed) {
				mHandler.postDelayed(mBgSwitchRunnable, 12000L);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			ImageLoader.getInstance().loadImage(imageUri, this); // UIL 1.8 cancels it when its stand-in view is garbage-collected
		}
	};

	/**
	 * Start enters slide-show mode; stop and finish leave it with an ad allowed, and finish also
	 * hides the controls.
	 */
	private MediaPlayerWrapper.SimpleMediaListener mMediaListener = new MediaPlayerWrapper.SimpleMediaListener() {

		@Override
		public void onStop() {
			stopSlideShow(true);
		}

		@Override
		public void onStart() {
			startSlideShow();
		}

		@Override
		public void onFinish() {
			stopSlideShow(true);
			mController.hide();
		}
	};

	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Whether a song is loaded is read when the fragment is created, so a change only
			// reaches existing pages after notifyDataSetChanged.
			return SlideShowFragment.newInstance(mNameIndexList.get(position).getIndex(), mp().isInit());
		}

		@Override
		public int getCount() {
			return mNameIndexList.size();
		}
		
		@Override
		public int getItemPosition(Object object) {		
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how
			// enableFullscreen refreshes them with the current player state.
			return PagerAdapter.POSITION_NONE;
		}
	}

	/**
	 * Enters fullscreen and subscribes to index changes so the pager follows the player;
	 * stopSlideShow undoes both.
	 */
	public void startSlideShow() {
		Log.d("TEST", "startSlideShow");
		enableFullscreen(true);

		mp().addOnIndexChangeListener(this);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void enableFullscreen(boolean enable) {
		if (mIsFullscreen != enable) {
			mIsFullscreen = enable;
			// Pages are rebuilt on each mode change so they pick up the new player state.
			mPager.getAdapter().notifyDataSetChanged();
			
			if (enable) {
				mPager.setSwipeable(false);
				if (mAdView != null) {
					mAdView.setVisibility(View.GONE);
				}
				// The low-profile flag exists from API 14; older devices get only the window
				// flags.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
				getSupportActionBar().hide();
				// Keeps the screen on for as long as the slide show runs; the same flags are
				// cleared on exit.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				mPager.setSwipeable(true);
				if (mAdView != null) {
					mAdView.setVisibility(View.VISIBLE);
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getSupportActionBar().show();
			}			
		}
	}
	
	private void stopSlideShow(boolean showInterstitial) {
		// Unsubscribes always; if the ad is requested and loaded, fullscreen is left later in
		// onAdClosed, otherwise right away.
		mp().removeOnIndexChangeListener(this);
		if (showInterstitial && mInterstitial != null && mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
		else {			
			enableFullscreen(false);
		}
	}

	@Override
	public void onGotoSelected(int index) {
		mPager.setCurrentItem(index, true);
	}

	private void firstBgLoad() {
		final BackgroundImages backgrounds = BackgroundImages.getInstance();
		// With no background ready yet, waits for the first one to load, removes the one-shot
		// listener, then starts the cycle; otherwise it starts now.
		if (backgrounds.getNextUri() == null) {
			backgrounds
					.setOnFirstLoadListener(new ImageRetriever.OnFirstLoadListener() {

						@Override
						public void onFirstLoad() {
							backgrounds.setOnFirstLoadListener(null);
							mBgSwitchRunnable.run();
						}
					});
		} else {
			mBgSwitchRunnable.run();
		}
	}

	@Override
	public void onIndexChange(int index, boolean isInvalid, boolean isInvalidLast) {
		if (mPager != null) {
			// An out-of-range index jumps without animation: isInvalidLast false goes to page 0,
			// true to the last page, e.g. 9 with 10 names; valid indexes scroll smoothly.
			if (isInvalid) {
				mPager.setCurrentItem(!isInvalidLast ? 0 : mPager.getAdapter().getCount() - 1);
			}
			else {
				mPager.setCurrentItem(index, true);
			}
		}
	}

	@Override
	public void onSongSelected(SongData song) {
		// Loads the chosen song into the shared player and starts playing it.
		mp().init(song);
		mp().start();
	}

	private void preloadNameImages() {
		// Cached names go straight to backgrounds; offline asks whether to continue without them;
		// online asks consent to download.
		if (NameImages.getInstance().isAllInDiskCached(NameImages.GOLD)) {
			loadBackgroundImages();
		} else if (!KAppUtils.isInternetConnected(this, false)) {
			DialogUtils.show(getSupportFragmentManager(), DialogUtils.TYPE_NO_INTERNET_PROCEED);
		} else {
			DialogUtils.show(getSupportFragmentManager(), DialogUtils.TYPE_DOWNLOAD_CONSENT);
		}
	}

	protected void loadBackgroundImages() {
		BackgroundImages.getInstance().loadImages(mBgCode);
	}

	@Override
	public void onNoInternetProceedClick() {
		loadBackgroundImages();
	}

	@Override
	public void onNoInternetCancelClick() {
		finish();
	}

	@Override
	public void onDownloadProceedClick() {
		NameImages nameImg = NameImages.getInstance();
		// Backgrounds load once the last gold name image arrives; if they are already cached they
		// also load now, so loadBackgroundImages may run twice.
		nameImg.setOnLastLoadListener(new ImageRetriever.OnLastLoadListener() {

			@Override
			public void onLastLoad() {
				loadBackgroundImages();
			}
		});
		nameImg.loadImages(NameImages.GOLD);
		if (BackgroundImages.getInstance().isAllInDiskCached(mBgCode)) {
			loadBackgroundImages();
		}
	}

	@Override
	public void onDownloadCancelClick() {
		finish();
	}
}
