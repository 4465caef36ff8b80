/*
 * Shows one name entry in full: its image, text, description, a two-digit number and a mark when
 * the entry is bookmarked. onViewCreated takes the entry index from saved state or from the
 * newInstance arguments. It then binds the views, fills them through updateName and subscribes to
 * the shared Bookmark instance. Bookmark changes arrive through onBookmarkUpdated and only toggle
 * the mark; the listener is removed in onDestroyView, so updates reach only a live view.
 */
package com.talsano.android.prophetname.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talsano.android.lib.app.fragment.KFragment;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.DialogUtils;
import com.talsano.android.prophetname.util.MyPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class NameDetailsFragment extends KFragment implements Bookmark.OnBookmarkUpdateListener{

    /**
     * Used both as the argument key and as the saved-state key, holding the same entry index.
     */
    public static final String ARG_NAME_INDEX = "name_idx";
    private ImageView mIvName;
    private TextView mTvName;
    private TextView mTvNameIndex;
    private TextView mTvNameDesc;
    private ImageView mIvMark;
    /**
     * Zero-based entry index; the number shown on screen is this value plus one.
     */
    private int mIndex;

    /**
     * Puts the zero-based entry index into the arguments, which onViewCreated reads whenever no
     * saved index exists, so the fragment is meant to be created through this method.
     */
    public static NameDetailsFragment newInstance(int nameIndex){
        Bundle b = new Bundle();
        b.putInt(ARG_NAME_INDEX, nameIndex);
        NameDetailsFragment f = new NameDetailsFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g.
     * upon screen orientation changes).
     */
    public NameDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_name_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_NAME_INDEX)) {
            mIndex = savedInstanceState.getInt(ARG_NAME_INDEX);
        } else {
            mIndex = getArguments().getInt(ARG_NAME_INDEX);
        }

        mIvName = (ImageView) view.findViewById(R.id.ivNameImage);
        mTvName = (TextView) view.findViewById(R.id.tvName);
        mTvNameIndex = (TextView) view.findViewById(R.id.tvNameIndex);
        mTvNameDesc = (TextView) view.findViewById(R.id.tvNameExplain);
        mIvMark = (ImageView) view.findViewById(R.id.ivMark);
        Bookmark bm = Bookmark.getInstance(getActivity());
        // Registering before the first updateMark means any change made after the state is read
        // still arrives as a callback; onDestroyView removes this registration.
        bm.registerOnBookmarkUpdateListener(this);
        updateMark(bm.isBookmarked(mIndex));
        view.findViewById(R.id.btnExplainInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String lang = preferences.getString(MyPreference.Settings.Key.LANGUAGE, "");
                // The language preference is read on each tap, so a language changed while this
                // screen stays open still reaches the dialog.
                DialogUtils.show(getFragmentManager(), DialogUtils.TYPE_HOW_TO_RECITE, lang);
            }
        });
        // Must come after the findViewById calls, because updateName writes to the view fields
        // they set.
        updateName(mIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so each recreated view is registered once
        // and the old view stops receiving bookmark updates.
        Bookmark.getInstance(getActivity()).unregisterOnDataUpdateListener(this);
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

    private void updateName(int index){
        NameIndex nameIndex = NameIndex.buildNameIndex(getActivity(), index);
        mIvName.setTag(nameIndex.getIndex());
        // The loader reports completion to imageLoadListener, which fades the image in.
        ImageLoader.getInstance().displayImage(nameIndex.getNameIconUri(), mIvName, imageLoadListener);
        mTvName.setText(nameIndex.getNameTextResId());
        mTvNameDesc.setText(Html.fromHtml(getString(nameIndex.getNameDescResId())));
        // The pre-increment makes the number one-based and %02d pads it to two digits, so index 0
        // shows as "01 " and index 9 as "10 ", trailing space included.
        mTvNameIndex.setText(String.format("%02d ", ++index));
    }

    @Override
    public void onBookmarkUpdated(Bookmark bookmark) {
        // Re-reads the bookmark state for this fragment's own index on every update, whichever
        // entry changed.
        updateMark(bookmark.isBookmarked(mIndex));
    }

    /**
     * GONE rather than INVISIBLE, so an unmarked entry leaves no layout space for the mark.
     */
    private void updateMark(boolean isMarked){
        if (isMarked) {
            mIvMark.setVisibility(View.VISIBLE);
        } else {
            mIvMark.setVisibility(View.GONE);
        }
    }

    private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // The load can finish after the fragment has left its activity; getActivity() is then
            // null, and the fade is skipped because loading the animation needs a Context.
            if (getActivity() != null) {
                Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                view.setAnimation(anim);
                anim.start();
            }
        }
    };

}
