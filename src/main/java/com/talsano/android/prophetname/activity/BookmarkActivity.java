package com.talsano.android.prophetname.activity;

import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.NameIndex;

import java.util.List;

public class BookmarkActivity extends NameDetailsActivity {

	/**
	 * Ignores the layout passed by the parent and always uses the bookmark layout.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_bookmarks);
	}
	
	@Override
	public void setTitle(int titleId) {
		super.setTitle(R.string.actvt_bookmark_title);
	}
	
	@Override
	protected int getFirstDisplayNameIndex() {
		// Note that getNameIndexList() calls buildNameIndex()
		List<NameIndex> ls = getNameIndexList();
		// Returns -1 with no bookmarks, which hides the options menu; otherwise the first
		// bookmark's name index.
		return ls.size() == 0 ? -1 : ls.get(0).getIndex();
	}
	
	@Override
	protected int getFirstDisplayIndex() {
		// Pager positions index the bookmark list, not all names; start at the first bookmark.
		return 0;
	}
	
	@Override
	protected List<NameIndex> buildNameIndex() {
		return NameIndex.getBookmarkIndexList(this);
	}
}
