package com.talsano.android.prophetname.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.MyConstants;
import com.talsano.android.prophetname.view.AdapterBuilder;
import com.talsano.android.prophetname.view.NameListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;

/**
 * A list fragment representing a list of Names. List items can be given a
 * highlighted state.
 */
public class NameListFragment extends SnapListFragment implements AdapterView.OnItemClickListener {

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

    private NameListAdapter mAdapter;
    private ListView mList;

    /**
     * The current activated item position.
     */
    private int mHighlightedPos = ListView.INVALID_POSITION;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onListItemSelected(int nameIndex);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onListItemSelected(int nameIndex) {}
    };

    /**
     * Negative positions all become -1, which equals ListView.INVALID_POSITION, so onViewCreated
     * treats them as "no highlight".
     */
    public static NameListFragment newInstance(boolean shouldSnap, int highlightPos) {
        Bundle b = new Bundle();
        if (highlightPos >= 0) {
            b.putInt(ARG_HIGHLIGHT_POSITION, highlightPos);
        } else {
            b.putInt(ARG_HIGHLIGHT_POSITION, -1);
        }
        b.putBoolean(ARG_SHOULD_SNAP, shouldSnap);
        NameListFragment f = new NameListFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NameListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_name_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapter built once per fragment instance and reused when the view is recreated.
        List<NameIndex> nameIndexList = NameIndex.getNameIndexList(getActivity());
        mAdapter = (NameListAdapter) new AdapterBuilder(getActivity())
            .setList(nameIndexList)
            .setType(AdapterBuilder.TYPE_LIST)
            .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int hiPos;
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null) {
            hiPos = savedInstanceState.getInt(STATE_HIGHLIGHTED_POSITION);
        } else {
            // Always present when created through newInstance; a bare constructor leaves
            // getArguments() null and this throws.
            hiPos = getArguments().getInt(ARG_HIGHLIGHT_POSITION);
        }

        mList = (ListView) view.findViewById(android.R.id.list);
        // Image loading pauses during scroll and fling to keep scrolling smooth.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mList.setOnScrollListener(listener);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);
        // Snap applies only when a highlight exists; a snap request with no highlight does
        // nothing.
        boolean shouldSnap = getArguments().getBoolean(ARG_SHOULD_SNAP);
        if (hiPos != ListView.INVALID_POSITION) {
            // Highlight comes before snapping, so the row is marked when it is brought into view.
            setHighlightedItem(hiPos);
            if (shouldSnap){
                snapToPosition(hiPos);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        EasyTracker.getTracker().sendView("Fragment Name List");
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
        // Saved even when INVALID_POSITION, so rotation restores "no highlight" rather than the
        // launch argument.
        outState.putInt(STATE_HIGHLIGHTED_POSITION, mHighlightedPos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // List position is passed as the name index; list order equals name order here.
        mCallbacks.onListItemSelected(pos);
    }

    @Override
    public void setHighlightedItem(int position) {
        mHighlightedPos = position;
        if (mAdapter != null) {
            if (position == ListView.INVALID_POSITION) {
                mAdapter.removeHighlightedItem();
            } else {
                mAdapter.setHighlightedItem(position);
            }
        }
    }

    @Override
    public void removeHighlightedItem() {
        setHighlightedItem(ListView.INVALID_POSITION);
    }

    @Override
    public void scrollToPosition(int position) {
        // Silently ignored before the view exists or for INVALID_POSITION.
        if (mList != null && position != ListView.INVALID_POSITION) {
            mList.smoothScrollToPosition(position);
        }
    }

    @Override
    public void snapToPosition(int position) {
        if (mList != null && position != ListView.INVALID_POSITION) {
            mList.setSelection(position);
        }
    }

}
