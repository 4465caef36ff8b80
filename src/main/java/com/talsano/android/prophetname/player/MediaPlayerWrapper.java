/*
 * Wraps MediaPlayer as a singleton that plays a SongData from the app's assets and notifies
 * listener lists on start, pause, stop, finish and changes of the current name index. init opens
 * the asset and prepares synchronously. start then runs a 100 ms Timer that maps the playback
 * position to a slot through SongData.getIndex and posts to the main thread, where pushIndexChange
 * maps the slot through the song's index table and dispatches it. Pause, stop and release cancel
 * the timer, while stop, release and completion clear the initialized flag that init and
 * pushIndexChange test. Completion listeners must be added with addOnFinishListener, because
 * setOnCompletionListener throws.
 */
package com.talsano.android.prophetname.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerWrapper extends MediaPlayer {

	public static final String TAG = "MediaPlayerWrapper";

	public interface OnIndexChangeListener {
		public void onIndexChange(int index, boolean isInvalid, boolean isInvalidLast);
	}

	public interface OnStartListener {
		public void onStart();
	}

	public interface OnPauseListener {
		public void onPause();
	}

	public interface OnStopListener {
		public void onStop();
	}

	public interface OnFinishListener {
		public void onFinish();
	}

	public abstract static class SimpleMediaListener implements OnStartListener, OnPauseListener, OnStopListener, OnFinishListener {

		@Override
		public void onStop() {
		}

		@Override
		public void onPause() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
		}
	}

	/**
	 * Calls go to the wrapper's own overrides, so start, pause and stop through the controller
	 * also fire listeners and drive the timer; buffer percentage is fixed at 0 and pausing is
	 * always reported as possible.
	 */
	private MediaPlayerControl mController = new MediaPlayerControl() {

		private MediaPlayerWrapper mp() {
			return MediaPlayerWrapper.this;
		}

		@Override
		public void toggleLooping() {
			mp().setLooping(!mp().isLooping());
		}

		@Override
		public void start() {
			mp().start();
		}

		@Override
		public void seekTo(int pos) {
			mp().seekTo(pos);
		}

		@Override
		public void pause() {
			mp().pause();
		}

		@Override
		public boolean isPlaying() {
			return mp().isPlaying();
		}

		@Override
		public boolean isLooping() {
			return mp().isLooping();
		}

		@Override
		public int getDuration() {
			return mp().getDuration();
		}

		@Override
		public int getCurrentPosition() {
			return mp().getCurrentPosition();
		}

		@Override
		public int getBufferPercentage() {
			return 0;
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public void stop() {
			mp().stop();
		}

	};

	/**
	 * Set only when prepare returns normally; stop, release and completion clear it, and init does
	 * nothing while it is set.
	 */
	private boolean mIsInitialized;
	private Timer mTimer;
	/**
	 * Slot written by the timer thread and read on the main thread; -1 means no slot applies to
	 * the current position.
	 */
	private int mNameIndex = -1;
	private Context mContext;
	private SongData mSong;
	private Handler mainHandler;

	/**
	 * Results of the last push; the timer reads mIsInvalidLast to decide whether an out-of-range
	 * position needs another push.
	 */
	private boolean mIsInvalid;
	private boolean mIsInvalidLast;

	private MediaPlayerWrapper(Context context) {
		// The application context keeps the singleton from holding on to an Activity.
		mContext = context.getApplicationContext();
		// Timer callbacks are posted through this handler so that index listeners run on the main
		// thread.
		mainHandler = new Handler(mContext.getMainLooper());
		// TODO does this need to be inside a synch block
		this.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				MediaPlayerWrapper.this.onError(mp, what, extra);
				return false;
			}
		});
		// Goes through super because this class's override throws.
		super.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mIsInitialized = false;
				dispatchFinish();
			}
		});
	}

	public MediaPlayerControl getController() {
		return mController;
	}

	private static MediaPlayerWrapper _instance;

	/**
	 * The context is used only on the first creation; after release clears _instance, the next
	 * call builds a new player.
	 */
	public synchronized static MediaPlayerWrapper getInstance(Context context) {
		if (_instance == null) {
			_instance = new MediaPlayerWrapper(context);
		}
		return _instance;
	}

	public boolean isInit() {
		return mIsInitialized;
	}


	/**
	 * While a song is prepared, a call with another song is ignored until stop, completion or
	 * release clears the flag. The asset is opened before reset, so a missing asset leaves the
	 * current player untouched. Any failure is only printed and leaves mIsInitialized false,
	 * though mSong already holds the new song.
	 */
	public void init(SongData song) {
		if (mIsInitialized) {
			// Already prepared; keep the current song
			return;
		}
		mSong = song;
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(song.getPath());
			reset();
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		// Replacing the listener installed by the constructor would lose the flag reset and the
		// finish dispatch.
		throw new RuntimeException("Please use addOnFinishListener()");
	}

	@Override
	public synchronized void release() {
		Log.d(TAG, "release");
		mIsInitialized = false;
		stopProgressUpdate();
		super.release();
		_instance = null;
	}

	@Override
	public void start() throws IllegalStateException {
		Log.d(TAG, "start");
		dispatchStart();
		super.start();
		updateProgress();
	}

	@Override
	public void stop() throws IllegalStateException {
		Log.d(TAG, "stop");
		dispatchStop();
		super.stop();
		mIsInitialized = false;
		stopProgressUpdate();
	}

	@Override
	public void pause() throws IllegalStateException {
		Log.d(TAG, "pause");
		dispatchPause();
		super.pause();
		stopProgressUpdate();
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {

		super.prepare();
		mIsInitialized = true;
	}

	private void updateProgress() {
		// Only one timer runs at a time: first tick at once, then every 100 ms.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				// Held per task, so each timer created after a pause or stop starts at -1 and
				// pushes the first slot it finds.
				private int mLastNameIdx = -1;

				@Override
				public void run() {
					// When the player is not prepared or not playing, the checks are skipped and
					// every tick posts; pushIndexChange then dispatches only while initialized.
					if (isInit() && isPlaying()) {
						long currPos = getCurrentPosition();
						mNameIndex = mSong.getIndex(currPos);
						// An unchanged slot is pushed again only when it is -1 and the position
						// lies in the other out-of-range zone from the last push. E.g. with times
						// 5000 to 60000, at 61500 the slot is -1; if the last push had
						// mIsInvalidLast false, this posts once, and the push sets it to true so
						// later ticks return here.
						if (mLastNameIdx == mNameIndex) {
							// Nothing changed since the last push
							if (mNameIndex != -1 || currPos > mSong.getLastTime() && mIsInvalidLast
									|| currPos < mSong.getFirstTime() && !mIsInvalidLast) {
								return;
							}
						}
						else {
							mLastNameIdx = mNameIndex;
						}
					}
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							pushIndexChange(null);
						}
					});
				}
			}, 0, 100);
		}
	}

	/**
	 * Maps the slot through getIndexes when the song has one, e.g. indexes {3, 0, 7} and slot 2
	 * give 7; otherwise the slot itself is shown. mIsInvalidLast tells a position past the last
	 * time from one before the first. A non-null listener receives the state alone; null
	 * dispatches to every registered listener.
	 */
	private void pushIndexChange(OnIndexChangeListener listener) {
		int displayNameIndex;
		if (mIsInitialized) {
			if (mNameIndex == -1) {
				displayNameIndex = -1;
			}
			else {
				if (mSong.getIndexes() != null) {
					displayNameIndex = mSong.getIndexes()[mNameIndex];
				}
				else {
					displayNameIndex = mNameIndex;
				}
			}
			mIsInvalid = mNameIndex == -1;
			mIsInvalidLast = mIsInvalid && getCurrentPosition() > mSong.getLastTime();
			if (listener == null) {
				dispatchIndexChange(displayNameIndex, mIsInvalid, mIsInvalidLast);
			}
			else {
				listener.onIndexChange(displayNameIndex, mIsInvalid, mIsInvalidLast);
			}
		}
	}

	/**
	 * Cancel stops further ticks and purge drops the cancelled task; resetting the slot means
	 * getCurrentIndex reports -1 while no timer runs.
	 */
	private void stopProgressUpdate() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			mNameIndex = -1;
		}
	}

	/**
	 * Returns the raw slot, not the value mapped through the song's index table.
	 */
	public int getCurrentIndex() {
		return mNameIndex;
	}

	/**
	 * Turns the codes into names for a crash-report key and a log line; codes not listed map to
	 * MEDIA_ERROR_UNKNOWN. The error listener returns false itself and ignores this result.
	 */
	boolean onError(MediaPlayer mp, int what, int extra) {
		String whatStr;
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				whatStr = "MEDIA_ERROR_SERVER_DIED";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				whatStr = "MEDIA_ERROR_UNKNOWN";
				break;
			default:
				whatStr = "MEDIA_ERROR_UNKNOWN";
		}

		String extraStr;
		switch (extra) {
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				extraStr = "MEDIA_ERROR_TIMED_OUT";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				extraStr = "MEDIA_ERROR_MALFORMED";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				extraStr = "MEDIA_ERROR_IO";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				extraStr = "MEDIA_ERROR_UNSUPPORTED";
				break;
			default:
				extraStr = "MEDIA_ERROR_UNKNOWN";
		}

		Crashlytics.setString("MediaPlayerState.onError", "what: " + whatStr + " extra: " + extraStr);
		Log.d("TEST", "MediaPlayerState.onError what: " + whatStr + " extra: " + extraStr);
		return false;
	}

	private List<OnStartListener> mStartListeners;

	/**
	 * Duplicates are detected with equals, so one object is registered once; the lock on this is
	 * also held by release.
	 */
	public void addOnStartListener(OnStartListener startListener) {
		synchronized (this) {
			if (mStartListeners == null) {
				mStartListeners = new ArrayList<OnStartListener>();
			}
			if (!mStartListeners.contains(startListener)) {
				mStartListeners.add(startListener);
			}
		}
	}

	public void removeOnStartListener(OnStartListener startListener) {
		synchronized (this) {
			if (mStartListeners != null) {
				mStartListeners.remove(startListener);
			}
		}
	}

	/**
	 * The list is copied under the lock and called outside it, so a listener may add or remove
	 * listeners during its callback; one removed mid-dispatch still gets this event.
	 */
	void dispatchStart() {
		List<OnStartListener> list;
		synchronized (this) {
			if (mStartListeners == null) {
				return;
			}
			list = new ArrayList<OnStartListener>(mStartListeners);
		}
		final int N = list.size();
		for (int i = 0; i < N; i++) {
			list.get(i).onStart();
		}
	}

	private List<OnPauseListener> mPauseListeners;

	public void addOnPauseListener(OnPauseListener pauseListener) {
		synchronized (this) {
			if (mPauseListeners == null) {
				mPauseListeners = new ArrayList<OnPauseListener>();
			}
			if (!mPauseListeners.contains(pauseListener)) {
				mPauseListeners.add(pauseListener);
			}
		}
	}

	public void removeOnPauseListener(OnPauseListener listener) {
		synchronized (this) {
			if (mPauseListeners != null) {
				mPauseListeners.remove(listener);
			}
		}
	}

	/**
	 * Same copy-then-call pattern as dispatchStart.
	 */
	void dispatchPause() {
		List<OnPauseListener> list;
		synchronized (this) {
			if (mPauseListeners == null) {
				return;
			}
			list = new ArrayList<OnPauseListener>(mPauseListeners);
		}
		final int N = list.size();
		for (int i = 0; i < N; i++) {
			list.get(i).onPause();
		}
	}

	private List<OnStopListener> mStopListeners;

	public void addOnStopListener(OnStopListener stopListener) {
		synchronized (this) {
			if (mStopListeners == null) {
				mStopListeners = new ArrayList<OnStopListener>();
			}
			if (!mStopListeners.contains(stopListener)) {
				mStopListeners.add(stopListener);
			}
		}
	}

	public void removeOnStopListener(OnStopListener stopListener) {
		synchronized (this) {
			if (mStopListeners != null) {
				mStopListeners.remove(stopListener);
			}
		}
	}

	/**
	 * Runs before super.stop, so listeners still see the player as prepared.
	 */
	void dispatchStop() {
		List<OnStopListener> list;
		synchronized (this) {
			if (mStopListeners == null) {
				return;
			}
			list = new ArrayList<OnStopListener>(mStopListeners);
		}
		final int N = list.size();
		for (int i = 0; i < N; i++) {
			list.get(i).onStop();
		}
	}

	private List<OnFinishListener> mFinishListeners;

	public void addOnFinishListener(OnFinishListener finishListener) {
		synchronized (this) {
			if (mFinishListeners == null) {
				mFinishListeners = new ArrayList<OnFinishListener>();
			}
			if (!mFinishListeners.contains(finishListener)) {
				mFinishListeners.add(finishListener);
			}
		}
	}

	public void removeOnFinishListener(OnFinishListener finishListener) {
		synchronized (this) {
			if (mFinishListeners != null) {
				mFinishListeners.remove(finishListener);
			}
		}
	}

	/**
	 * Reached from the completion listener after both normal completion and errors, once
	 * mIsInitialized is already false.
	 */
	void dispatchFinish() {
		List<OnFinishListener> list;
		synchronized (this) {
			if (mFinishListeners == null) {
				return;
			}
			list = new ArrayList<OnFinishListener>(mFinishListeners);
		}
		final int N = list.size();
		for (int i = 0; i < N; i++) {
			list.get(i).onFinish();
		}
	}

	/**
	 * One object goes into all four lists; removeMediaListener takes it out of all four.
	 */
	public void addMediaListener(SimpleMediaListener mediaListener) {
		addOnFinishListener(mediaListener);
		addOnPauseListener(mediaListener);
		addOnStartListener(mediaListener);
		addOnStopListener(mediaListener);
	}

	public void removeMediaListener(SimpleMediaListener mediaListener) {
		removeOnFinishListener(mediaListener);
		removeOnPauseListener(mediaListener);
		removeOnStartListener(mediaListener);
		removeOnStopListener(mediaListener);
	}

	private List<OnIndexChangeListener> mIndexChangeListeners;

	/**
	 * The new listener gets the current state before it is registered, so it learns the slot at
	 * once while a song is prepared; re-adding a registered listener still triggers that call.
	 */
	public void addOnIndexChangeListener(OnIndexChangeListener indexChangeListener) {
		pushIndexChange(indexChangeListener);
		synchronized (this) {
			if (mIndexChangeListeners == null) {
				mIndexChangeListeners = new ArrayList<OnIndexChangeListener>();
			}
			// TODO is it ok to compare listeners by equals instead of objectCompare
			if (!mIndexChangeListeners.contains(indexChangeListener)) {
				mIndexChangeListeners.add(indexChangeListener);
			}
		}
	}

	public void removeOnIndexChangeListener(OnIndexChangeListener listener) {
		synchronized (this) {
			if (mIndexChangeListeners != null) {
				mIndexChangeListeners.remove(listener);
			}
		}
	}

	/**
	 * Same copy-then-call pattern, run on the main thread when reached through the timer's posted
	 * runnable.
	 */
	void dispatchIndexChange(int displayNameIndex, boolean isInvalid, boolean isInvalidLast) {
		List<OnIndexChangeListener> list;
		synchronized (this) {
			if (mIndexChangeListeners == null) {
				return;
			}
			list = new ArrayList<OnIndexChangeListener>(mIndexChangeListeners);
		}
		final int N = list.size();
		for (int i = 0; i < N; i++) {
			list.get(i).onIndexChange(displayNameIndex, isInvalid, isInvalidLast);
		}
	}
}
