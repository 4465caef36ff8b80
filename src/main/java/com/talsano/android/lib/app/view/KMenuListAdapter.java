/*
 * Adapts a list of DrawerItem rows to the drawer's ListView. It inflates a title layout or a menu
 * layout by item type and keeps each row's text and divider views in a tag holder for reuse. Only
 * menu rows are enabled; titles show upper-cased text, and menu rows show their icon at the left.
 */
package com.talsano.android.lib.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talsano.R;
import com.talsano.android.lib.app.pojo.DrawerItem;

import java.util.List;
import java.util.Locale;

public class KMenuListAdapter extends ArrayAdapter<DrawerItem> {

	private static class ViewHolder {
		TextView tvText;
		View vDivider;
	}
	
	private LayoutInflater mInflater;
	
	public KMenuListAdapter(Context context, List<DrawerItem> menuItems) {
		super(context, android.R.layout.simple_list_item_1, menuItems);
		
		mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position) {
		return getItem(position).getType();
	}
	
	@Override
	public int getViewTypeCount() {
		return DrawerItem.typeCount;
	}
	
	@Override
    public long getItemId(int position) {
		// Uses the text resource id as the row id, so two items with the same text share an id.
		return getItem(position).getTextResId();
    }
	
	@Override
    public boolean isEnabled(int position) {
		return getItem(position).getType() == DrawerItem.TYPE_MENU;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		
		if (row == null) {
			switch (getItemViewType(position)) {
				case DrawerItem.TYPE_TITLE:
					row = mInflater.inflate(R.layout.k_row_drawer_menu_title, parent, false);
					break;
				
				case DrawerItem.TYPE_MENU:
					row = mInflater.inflate(R.layout.k_row_drawer_menu_item, parent, false);
					break;
			}
			
			holder = new ViewHolder();
			holder.tvText = (TextView) row.findViewById(android.R.id.text1);
			holder.vDivider = row.findViewById(R.id.divider);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		DrawerItem item = getItem(position);
		// Both branches set the typeface because a recycled row may still carry bold from an
		// earlier item.
		if (item.isHighlight()) {
			holder.tvText.setTypeface(null, Typeface.BOLD);
		} else {
			holder.tvText.setTypeface(null, Typeface.NORMAL);
		}
		if (item.getType() == DrawerItem.TYPE_MENU) {
			holder.tvText.setText(item.getTextResId());
			holder.tvText.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
		} else {
			// Locale.ENGLISH keeps the case mapping fixed whatever the device language is.
			holder.tvText.setText(getContext().getString(item.getTextResId()).toUpperCase(Locale.ENGLISH));
		}
		
		// Hides the divider under a non-title row that sits directly above a title; for items
		// [title, A, B, title, C], B's divider is invisible, while A's and the last row C's stay
		// visible.
		int nextPosition = position + 1;
		if (  (item.getType() != DrawerItem.TYPE_TITLE && nextPosition < getCount()) &&
				getItemViewType(nextPosition) == DrawerItem.TYPE_TITLE ) {
			holder.vDivider.setVisibility(View.INVISIBLE);
		} else {
			holder.vDivider.setVisibility(View.VISIBLE);
		}
		
		return row;
	}
}
