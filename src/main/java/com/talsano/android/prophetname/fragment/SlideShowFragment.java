/*
 * Shows one name as a slide: an icon loaded asynchronously through the shared ImageLoader, the
 * name text, and a numbered button that opens NameDetailsActivity for that name. On first display
 * the index comes from the creation arguments, and after recreation from saved state.
 * onSaveInstanceState writes it back under the same key, so the slide keeps pointing at the same
 * name. The player flag from the arguments decides whether the button is hidden. A fade-in plays
 * when each icon finishes loading, but only while the fragment still has an activity.
 */
package com.talsano.android.prophetname.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.activity.NameDetailsActivity;
import com.talsano.android.prophetname.image.NameImages;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class SlideShowFragment extends Fragment {
	public static final String ARG_NAME_INDEX = "name_idx";
	public static final String ARG_PLAYER_INIT = "p_init";
	
	private int mIndex;
	private Button mBtnDetails;
	private boolean mIsPlayerInit;
	
	private ImageView mIvName;
	private TextView mTvName;
	
	/**
	 * Puts both values in the arguments bundle, which the framework restores when it recreates the
	 * fragment; constructor parameters would be lost then.
	 */
	public static SlideShowFragment newInstance(final int nameIndex, final boolean isPlayerInitialized) {
		Bundle b = new Bundle();
		b.putInt(ARG_NAME_INDEX, nameIndex);
		b.putBoolean(ARG_PLAYER_INIT, isPlayerInitialized);
		
		SlideShowFragment f = new SlideShowFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_slide_show, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Saved state wins over the arguments, and both use the key ARG_NAME_INDEX, so a restored
		// index replaces the one given to newInstance.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_NAME_INDEX)) {
			mIndex = savedInstanceState.getInt(ARG_NAME_INDEX);
		} else {
			mIndex = getArguments().getInt(ARG_NAME_INDEX);
		}
		
		// The player flag is read only from the arguments and is never saved, so it always keeps
		// the value passed to newInstance.
		mIsPlayerInit = getArguments().getBoolean(ARG_PLAYER_INIT);
		
		mIvName = (ImageView) view.findViewById(R.id.ivNameImage);
		mTvName = (TextView) view.findViewById(R.id.tvName);
		
		mBtnDetails = (Button) view.findViewById(R.id.btnDetails);
		mBtnDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NameDetailsActivity.class);
				// The extra uses the key ARG_NAME_INDEX, so NameDetailsActivity must read that
				// same key.
				intent.putExtra(ARG_NAME_INDEX, mIndex);
				startActivity(intent);
			}
		});
		
		// updateName uses the three views found above, so it must run after those lookups.
		updateName(mIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_NAME_INDEX, mIndex);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getTracker().sendView("Fragment Name Details");
	}

	private void updateName(final int index) {
		final NameIndex nameIndex = NameIndex.buildNameIndex(getActivity(), index);
		
		mIvName.setTag(nameIndex.getIndex());
		ImageLoader.getInstance().displayImage(NameImages.getInstance().getNameIconUri(nameIndex.getIndex()), mIvName, imageLoadListener);
        mTvName.setText(nameIndex.getNameTextResId());
        
        // With the player initialised the button is removed from layout; otherwise it is set
        // visible only when it is not already.
        if (mIsPlayerInit) {
	        mBtnDetails.setVisibility(View.GONE);
        } else if (mBtnDetails.getVisibility() != View.VISIBLE) {
	        mBtnDetails.setVisibility(View.VISIBLE);
        }
        // Shows the one-based position padded to two digits plus a space: index 0 gives "01 " and
        // index 11 gives "12 ".
        mBtnDetails.setText(String.format("%02d ", index+1));
	}
	
	private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			
			// The loader can finish after the fragment has been detached, when getActivity()
			// returns null; in that case the image shows without the animation.
			if (getActivity() != null) {
				Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
				view.setAnimation(anim);
				anim.start();
			}
		}
	};
}
