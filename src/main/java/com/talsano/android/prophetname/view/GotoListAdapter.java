/*
 * Adapts NameIndex entries to simple text rows, each showing a two-digit one-based number and the
 * name string looked up from the entry's resource id.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.NameIndex;

import java.util.List;

/**
 * Rows of the goto dialog: the one-based number and the name, in list order.
 */
public class GotoListAdapter extends ArrayAdapter<NameIndex> {

	public GotoListAdapter(Context context, List<NameIndex> names) {
		super(context, R.layout.k_row_simple_item, android.R.id.text1, names);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and returns its text1 view; the default text
		// it sets is overwritten below.
		TextView row = (TextView) super.getView(position, convertView, parent);
		NameIndex nameIndex = getItem(position);
		// Index 0 shows as "01" and index 9 as "10"; %02d pads only up to two digits.
		row.setText(String.format("%02d %s", nameIndex.getIndex() + 1,
				getContext().getString(nameIndex.getNameTextResId())));
		return row;
	}
}
