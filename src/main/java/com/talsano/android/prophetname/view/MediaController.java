/*
 * Inflates a control bar once, attaches it to the bottom of an anchor ViewGroup on show() and
 * detaches it on hide(); the bar counts as shown whenever it has a parent. While it is shown, a
 * repeating runnable on the main-thread handler copies the player's state into the controls every
 * half second. A delayed runnable hides the bar three seconds after the last show(). setAnchorView
 * and setMediaPlayer must both be called before show() or any control is used, since neither field
 * is checked for null.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.player.MediaPlayerControl;

/**
 * Playback controls (play/pause, seek bar, loop) placed at the bottom of an anchor view; they act
 * on the player through a MediaPlayerControl and hide themselves a few seconds after show().
 */
public class MediaController {

	/**
	 * Milliseconds; each show() pushes the hide back to three seconds from that call.
	 */
	private static final long SHOW_TIMEOUT = 3000;
	/**
	 * Milliseconds between refreshes of the play icon, seek bar and loop toggle.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	private final View mRoot;
	private final ImageButton mBtnPlayPause;
	private final SeekBar mSbProgress;
	private final ToggleButton mTbLoop;
	/**
	 * A Handler built with no looper binds to the constructing thread's looper, so the controller
	 * must be created on the UI thread for its runnables to touch views.
	 */
	private final Handler mHandler = new Handler();
	private ViewGroup mAnchor;
	private MediaPlayerControl mPlayer;

	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			updateControls();
			// Reposts itself, so the refresh keeps running until hide() or the next show() removes
			// it.
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public MediaController(Context context) {
		mRoot = LayoutInflater.from(context).inflate(R.layout.view_media_controller, null);
		mBtnPlayPause = (ImageButton) mRoot.findViewById(R.id.btnPlayPause);
		mSbProgress = (SeekBar) mRoot.findViewById(R.id.sbProgress);
		mTbLoop = (ToggleButton) mRoot.findViewById(R.id.tbLoop);

		mBtnPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				// Calling show() after a tap restarts the hide timer and refreshes the icon at
				// once through the progress runnable.
				show();
			}
		});
		mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek. updateControls' setProgress also fires this
				// listener with fromUser false, and without the check every refresh would seek the
				// player to where it already is.
				if (fromUser) {
					mPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Keeps the bar up while the user is dragging; onStopTrackingTouch re-arms the
				// timer through show().
				mHandler.removeCallbacks(mHideRunnable);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				show();
			}
		});
		mTbLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// updateControls calls setChecked from the player's state, which fires this
				// listener too; comparing first keeps that refresh from toggling looping a second
				// time.
				if (mPlayer.isLooping() != isChecked) {
					mPlayer.toggleLooping();
				}
			}
		});
	}

	public void setAnchorView(ViewGroup anchor) {
		mAnchor = anchor;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
	}

	public boolean isShowing() {
		// The bar's parent is the anchor only between show(), which adds it, and hide(), which
		// removes it.
		return mRoot.getParent() != null;
	}

	public void show() {
		if (!isShowing()) {
			// The layout params are FrameLayout params with bottom gravity, so the bar sits at the
			// bottom when the anchor lays out its children by FrameLayout rules.
			mAnchor.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		// Removing before posting keeps a single progress loop however often show() is called;
		// otherwise each call would start another self-reposting chain.
		mHandler.removeCallbacks(mProgressRunnable);
		mHandler.post(mProgressRunnable);
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.postDelayed(mHideRunnable, SHOW_TIMEOUT);
	}

	public void hide() {
		// Both callbacks are removed even when the bar is already hidden, so no pending hide or
		// refresh runs after hide().
		mHandler.removeCallbacks(mHideRunnable);
		mHandler.removeCallbacks(mProgressRunnable);
		if (isShowing()) {
			mAnchor.removeView(mRoot);
		}
	}

	private void updateControls() {
		mBtnPlayPause.setImageResource(mPlayer.isPlaying() ? R.drawable.ic_action_pause : R.drawable.ic_action_play);
		// Max is set before progress because SeekBar clamps progress to max, and a position past
		// an older, shorter duration would otherwise be cut.
		mSbProgress.setMax(mPlayer.getDuration());
		mSbProgress.setProgress(mPlayer.getCurrentPosition());
		mTbLoop.setChecked(mPlayer.isLooping());
	}
}
