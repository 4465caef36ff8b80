package com.talsano.android.lib.app.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.talsano.android.lib.app.pojo.DrawerItem;
import com.talsano.android.lib.app.view.KMenuListAdapter;

import java.util.List;

/**
 * The drawer's menu list. A tap on a menu row reports its position and the item's string id to
 * the host activity; title rows are not enabled, so they are not selectable.
 */
public class KDrawerMenuFragment extends KListFragment {

	public interface Callbacks {
		public void onDrawerMenuItemSelected(int position, int id);
	}

	private Callbacks mCallbacks;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	public void setDrawerItemList(List<DrawerItem> drawerItemList) {
		setListAdapter(new KMenuListAdapter(getActivity(), drawerItemList));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mCallbacks != null) {
			mCallbacks.onDrawerMenuItemSelected(position, (int) id);
		}
	}
}
