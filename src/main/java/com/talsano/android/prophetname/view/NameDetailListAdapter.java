/*
 * Binds each NameIndex to a detail row showing its name, a one-based two-digit number and a
 * bookmark checkbox that reads and writes the shared Bookmark store. The highlighted row is
 * matched by the entry's own index, not its position, and setHighlightedItem and
 * removeHighlightedItem redraw the list after changing it.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;

import java.util.List;

public class NameDetailListAdapter extends ArrayAdapter<NameIndex> {

    private LayoutInflater mInflater;
    /**
     * Holds an entry index, not a list position; -1 means no row is highlighted.
     */
    private int mHighlightedPos = -1;

    NameDetailListAdapter(Context context, List<NameIndex> names) {
        super(context, R.layout.row_detail_list_item, android.R.id.text1, names);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Child views are looked up only for a freshly inflated row; recycled rows reuse the
        // ViewHolder stored in their tag.
        if (row == null) {
            row = mInflater.inflate(R.layout.row_detail_list_item, parent, false);
            holder = new ViewHolder();
            holder.cbLayout = (CheckableLinearLayout) row.findViewById(R.id.cbLayout);
            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvNameIndex = (TextView) row.findViewById(R.id.tvNameIndex);
            holder.cbBookmark = (CheckBox) row.findViewById(R.id.cbBookmark);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        NameIndex nameIndex = getItem(position);
        holder.tvName.setText(nameIndex.getNameTextResId());
        // Index 4 shows as "05 ": one added, zero-padded to two digits, with a trailing space.
        holder.tvNameIndex.setText(String.format("%02d ", nameIndex.getIndex() + 1));
        holder.cbLayout.setChecked(mHighlightedPos == nameIndex.getIndex());
        updateCheckBoxChecked(holder.cbBookmark, nameIndex.getIndex());

        return row;
    }

    public void setHighlightedItem(int highlightedPos) {
        mHighlightedPos = highlightedPos;
        notifyDataSetChanged();
    }

    public void removeHighlightedItem() {
        mHighlightedPos = -1;
        notifyDataSetChanged();
    }

    /**
     * bookmarkId is kept in the checkbox tag, so the listener reads the id of the entry the view
     * shows when it is clicked, not when the listener was created.
     */
    private void updateCheckBoxChecked(CheckBox checkBox, final int bookmarkId) {
        checkBox.setTag(bookmarkId);
        // The old listener is detached before the state is set; otherwise setChecked on a recycled
        // checkbox would add or remove a bookmark for the entry it showed before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(Bookmark.getInstance(getContext()).isBookmarked(bookmarkId));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int favId = (Integer) buttonView.getTag();
                if (isChecked) {
                    Bookmark.getInstance(getContext()).add(favId);
                } else {
                    Bookmark.getInstance(getContext()).remove(favId);
                }
            }
        });
    }

    private static class ViewHolder {
        CheckableLinearLayout cbLayout;
        TextView tvName;
        TextView tvNameIndex;
        CheckBox cbBookmark;
    }

}
