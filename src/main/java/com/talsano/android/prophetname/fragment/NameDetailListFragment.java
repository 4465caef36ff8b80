/*
 * Shows the name entries as a detail-style list, highlights one row and forwards row clicks to the
 * hosting activity through the Callbacks interface. The entry list is fetched and the adapter
 * built once in onCreate. The ListView is bound to that adapter in onViewCreated, where the
 * highlight is restored from saved state or from the arguments. mHighlightedPos is the fragment's
 * own record of the highlight: setHighlightedItem updates it and the adapter together, and
 * onSaveInstanceState writes it out. Subclasses change which entries appear by overriding
 * getNameIndexList.
 */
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
import com.talsano.android.prophetname.view.NameDetailListAdapter;

import java.util.List;

public class NameDetailListFragment extends SnapListFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument key for the row to highlight when there is no saved state; Bundle.getInt returns 0
     * for a missing key, so arguments without this key highlight the first row.
     */
    public static final String ARG_HIGHLIGHT_POSITION = "highlight";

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
    /**
     * Built in onCreate, before any view exists, and attached to the ListView in onViewCreated;
     * the later methods still check it for null.
     */
    private NameDetailListAdapter mAdapter;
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
        public void onNameListItemSelected(int position);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onNameListItemSelected(int position) {}
    };

    /**
     * Mandatory empty constructor
     */
    public NameDetailListFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_name_detail_list, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called from onCreate, so an override runs before the view exists and can rely only on
        // the attached activity.
        List<NameIndex> ls = getNameIndexList();

        mAdapter = (NameDetailListAdapter) new AdapterBuilder(getActivity())
            .setList(ls)
            .setType(AdapterBuilder.TYPE_DETAIL_LIST)
            .build();
    }

    /**
     * Default data source with every name entry; BookmarkListFragment overrides it to list only
     * bookmarked entries.
     */
    protected List<NameIndex> getNameIndexList() {
        return NameIndex.getNameIndexList(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays INVALID_POSITION when there are neither saved state nor arguments, so no row is
        // highlighted.
        int hiPos = ListView.INVALID_POSITION;
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null) {
            // Saved state takes priority over arguments, so a highlight changed after creation
            // survives recreation; the saved value may itself be INVALID_POSITION.
            hiPos = savedInstanceState.getInt(STATE_HIGHLIGHTED_POSITION);
        } else if (getArguments() != null) {
            hiPos = getArguments().getInt(ARG_HIGHLIGHT_POSITION);
        }

        mList = (ListView) view.findViewById(android.R.id.list);
        mList.setOnItemClickListener(this);
        mList.setAdapter(mAdapter);
        // Skipping INVALID_POSITION leaves mHighlightedPos at its initial value rather than
        // calling the adapter's removal path.
        if (hiPos != ListView.INVALID_POSITION) {
            setHighlightedItem(hiPos);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules one adapter refresh after MyConstants.MILLIS_ADAPTER_LOCALE_RELOAD
        // milliseconds; the Handler is created on the main thread in onResume, so the refresh also
        // runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable runs later than it is posted, so it checks only that the adapter
                // exists before refreshing.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, MyConstants.MILLIS_ADAPTER_LOCALE_RELOAD);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getTracker().sendView("Fragment Name Detail List");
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
        // Saves the fragment's own record rather than asking the list, so a highlight set before
        // the view existed is kept as well.
        outState.putInt(STATE_HIGHLIGHTED_POSITION, mHighlightedPos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Passes the raw row position, not an entry index, so with a subclass list such as
        // bookmarks the receiver must map it through that same list.
        mCallbacks.onNameListItemSelected(pos);
    }

    /**
     * Records the position even when the adapter is null, so a later save still sees it;
     * INVALID_POSITION clears the adapter's highlight instead of setting one.
     */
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
        // Both scroll methods ignore INVALID_POSITION and any call made before the view is
        // created; this one animates, while snapToPosition jumps directly with setSelection.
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

    /**
     * Only redraws the existing rows so bookmark marks refresh; the entry list fetched in onCreate
     * is not reloaded, so a bookmark list keeps its original rows.
     */
    public void bookmarkChanged(){
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
