/*
 * Shows the name entries as a grid whose column count comes from resources, highlights one entry
 * and reports taps to the hosting activity through the Callbacks interface. Grid cell positions
 * are not used directly as entry indexes. onItemClick, scrollToPosition and snapToPosition pass
 * them through AdapterUtils.getReversePosition with mNumColumns, the same count given to the
 * adapter in onCreate. onViewCreated restores the highlight from saved state or the newInstance
 * arguments and jumps to it only when the arguments ask to snap. Image loading pauses while the
 * grid scrolls or flings.
 */
package com.talsano.android.prophetname.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.AdapterUtils;
import com.talsano.android.prophetname.util.MyConstants;
import com.talsano.android.prophetname.view.AdapterBuilder;
import com.talsano.android.prophetname.view.NamesGridAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

public class NamesGridFragment extends SnapListFragment implements AdapterView.OnItemClickListener {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_HIGHLIGHTED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    private NamesGridAdapter mAdapter;
    private GridView mGrid;
    /**
     * Read once in onCreate and passed to both the adapter and every getReversePosition call, so
     * the cell-to-entry mapping and the adapter's layout share one column count.
     */
    private int mNumColumns;

    /**
     * The current activated item position.
     */
    private int mHighlightedPos = GridView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onGridItemSelected(int nameIndex);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onGridItemSelected(int nameIndex) {}
    };

    /**
     * Mandatory empty constructor
     */
    public NamesGridFragment() {}

    /**
     * Builds the arguments that onViewCreated reads; any negative highlightPos is stored as -1,
     * the INVALID_POSITION value, so -5 becomes -1 and means no highlight.
     */
    public static NamesGridFragment newInstance(boolean shouldSnap, int highlightPos) {
        Bundle b = new Bundle();
        if (highlightPos >= 0) {
            b.putInt(ARG_HIGHLIGHT_POSITION, highlightPos);
        } else {
            b.putInt(ARG_HIGHLIGHT_POSITION, -1);
        }
        b.putBoolean(ARG_SHOULD_SNAP, shouldSnap);
        NamesGridFragment f = new NamesGridFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_names_grid, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from an integer resource, so the column count can differ between screen
        // configurations.
        mNumColumns = getResources().getInteger(R.integer.name_grid_columns);
        List<NameIndex> nameIndexList = NameIndex.getNameIndexList(getActivity());
        mAdapter = (NamesGridAdapter) new AdapterBuilder(getActivity())
            .setList(nameIndexList)
            .setType(AdapterBuilder.TYPE_GRID)
            .setNumColumns(mNumColumns)
            .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read without a null check, so unless saved state exists the fragment
        // must have been created through newInstance.
        int hiPos;
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null) {
            hiPos = savedInstanceState.getInt(STATE_HIGHLIGHTED_POSITION);
        } else {
            hiPos = getArguments().getInt(ARG_HIGHLIGHT_POSITION);
        }

        mGrid = (GridView) view.findViewById(R.id.gvNames);
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mGrid.setOnScrollListener(listener);
        mGrid.setOnItemClickListener(this);
        mGrid.setAdapter(mAdapter);
        // The snap flag always comes from the arguments, so when snapping was requested at
        // creation, a restored highlight is jumped to again after recreation.
        boolean shouldSnap = getArguments().getBoolean(ARG_SHOULD_SNAP);
        // The highlight is set first, with the entry index passed to the adapter unchanged;
        // snapToPosition then converts that index to a cell position.
        if (hiPos != GridView.INVALID_POSITION) {
            setHighlightedItem(hiPos);
            if (shouldSnap){
                snapToPosition(hiPos);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules one adapter refresh after MyConstants.MILLIS_ADAPTER_LOCALE_RELOAD
        // milliseconds on a Handler created on the main thread; the runnable checks only that the
        // adapter exists.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, MyConstants.MILLIS_ADAPTER_LOCALE_RELOAD);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getTracker().sendView("Fragment Names Grid");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the entry index, which onViewCreated reads back as hiPos.
        outState.putInt(STATE_HIGHLIGHTED_POSITION, mHighlightedPos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Converts the tapped cell position with the grid's column count before reporting it, so
        // the activity receives an entry index rather than a cell position.
        int nameIndex = AdapterUtils.getReversePosition(pos, mNumColumns);
        mCallbacks.onGridItemSelected(nameIndex);
    }

    @Override
    public void setHighlightedItem(int position) {
        // Stored and given to the adapter as an entry index without conversion; only the two
        // scroll methods convert to a cell position.
        mHighlightedPos = position;
        if (mAdapter != null) {
            if (position == GridView.INVALID_POSITION) {
                mAdapter.removeHighlightedItem();
            } else {
                mAdapter.setHighlightedItem(position);
            }
        }
    }

    @Override
    public void removeHighlightedItem() {
        setHighlightedItem(GridView.INVALID_POSITION);
    }

    @Override
    public void scrollToPosition(int position) {
        if (mGrid != null && position != GridView.INVALID_POSITION) {
            // The incoming value is an entry index, converted here to the cell that
            // smoothScrollToPosition animates to.
            int selectedIndex = AdapterUtils.getReversePosition(position, mNumColumns);
            mGrid.smoothScrollToPosition(selectedIndex);
        }
    }

    @Override
    public void snapToPosition(int position) {
        if (mGrid != null && position != GridView.INVALID_POSITION) {
            int selectedIndex = AdapterUtils.getReversePosition(position, mNumColumns);
            // Jumps to the converted cell without animation; calls made before the grid exists, or
            // with INVALID_POSITION, are ignored.
            mGrid.setSelection(selectedIndex);
        }
    }

}
