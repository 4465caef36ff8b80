/*
 * Reuses the detail list fragment's behaviour unchanged but fills its adapter with only the
 * bookmarked name entries.
 */
package com.talsano.android.prophetname.fragment;

import com.talsano.android.prophetname.pojo.NameIndex;

import java.util.List;

public class BookmarkListFragment extends NameDetailListFragment {

    @Override
    protected List<NameIndex> getNameIndexList() {
        return NameIndex.getBookmarkIndexList(getActivity());
    }

}
