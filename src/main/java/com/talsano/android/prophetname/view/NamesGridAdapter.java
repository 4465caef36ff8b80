/*
 * Shows NameIndex entries as grid cells. Each display position is remapped through
 * AdapterUtils.getReversePosition with the column count before the list is read, so the order in
 * the list differs from the order on screen. The list from AdapterBuilder is padded with dummy
 * entries to fill the last row; those cells are drawn invisible and, via the size before padding,
 * reported as disabled. Icons fade in only on the first load of each entry index.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.Bookmark;
import com.talsano.android.prophetname.pojo.NameIndex;
import com.talsano.android.prophetname.util.AdapterUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class NamesGridAdapter extends ArrayAdapter<NameIndex> {

    private LayoutInflater mInflater;
    private int mNumColumns;
    private int mHighlightedPos = -1;
    /**
     * Count of real entries before padding; mapped positions at or above it are dummies.
     */
    private int mOriginalListSize;
    private List<Integer> loadedImageIndexes = new ArrayList<Integer>();
    private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            if (!loadedImageIndexes.contains(view.getTag())) {
                loadedImageIndexes.add((Integer) view.getTag());

                Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                view.setAnimation(anim);
                anim.start();
            }
        }
    };

    NamesGridAdapter(Context context, List<NameIndex> names, int numColumns,
                     int originalListSize) {
        super(context, R.layout.row_name_grid_item, android.R.id.text1, names);
        mNumColumns = numColumns;
        mOriginalListSize = originalListSize;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public NameIndex getItem(int position) {
        // Every lookup, including the one in getView, passes through the mapping, so position here
        // is a display position.
        return super.getItem(getReversePosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // Mapped list index, used for the shown number and for the bookmark lookup.
        int revPos = getReversePosition(position);

        if (row == null) {
            row = mInflater.inflate(R.layout.row_name_grid_item, parent, false);
            holder = new ViewHolder();
            holder.cbLayout = (CheckableRelativeLayout) row.findViewById(R.id.cbLayout);
            holder.ivName = (ImageView) row.findViewById(R.id.ivName);
            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvNameIndex = (TextView) row.findViewById(R.id.tvNameIndex);
            holder.ivMark = (ImageView) row.findViewById(R.id.ivMark);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        NameIndex nameIndex = getItem(position);
        if (!nameIndex.isDummy()) {
            // Restores visibility on a recycled cell that last showed a dummy.
            if (row.getVisibility() != View.VISIBLE) {
                row.setVisibility(View.VISIBLE);
            }
            holder.ivName.setTag(nameIndex.getIndex());
            ImageLoader.getInstance().displayImage(nameIndex.getNameIconUri(), holder.ivName,
                    imageLoadListener);
            holder.tvName.setText(nameIndex.getNameTextResId());
            holder.tvNameIndex.setText(String.format("%02d", revPos + 1));
        } else {
            // dummy 'NameIndex', set with empty text
            if (row.getVisibility() != View.INVISIBLE) {
                // INVISIBLE rather than GONE, so the empty cell still takes its place in the grid.
                row.setVisibility(View.INVISIBLE);
            }
            // Clears the icon and name left over from a recycled cell.
            holder.ivName.setImageDrawable(null);
            holder.tvName.setText("");
        }


        // mHighlightedPos is compared with the display position, which is why setHighlightedItem
        // maps list indexes before storing them.
        holder.cbLayout.setChecked(mHighlightedPos == position);

        if (Bookmark.getInstance(getContext()).isBookmarked(revPos)) {
            // show bookmark mark
            holder.ivMark.setVisibility(View.VISIBLE);
        } else {
            holder.ivMark.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Dummy cells come after the real entries in the list, so they map to indexes at or above
        // the original size and cannot be selected.
        return getReversePosition(position) < mOriginalListSize;
    }

    private int getReversePosition(int position) {
        return AdapterUtils.getReversePosition(position, mNumColumns);
    }

    /**
     * With isDisplayPos false, the argument is treated as a list index and passed through
     * getReversePosition before it is stored. With true, it is stored as a display position.
     */
    public void setHighlightedItem(int highlightedPos, boolean isDisplayPos) {
        if (isDisplayPos) {
            mHighlightedPos = highlightedPos;
        } else {
            mHighlightedPos = getReversePosition(highlightedPos);
        }
        notifyDataSetChanged();
    }

    /**
     * Treats the argument as a list index.
     */
    public void setHighlightedItem(int highlightedPos) {
        setHighlightedItem(highlightedPos, false);
    }

    public void removeHighlightedItem() {
        mHighlightedPos = -1;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CheckableRelativeLayout cbLayout;
        ImageView ivName;
        TextView tvName;
        TextView tvNameIndex;
        ImageView ivMark;
    }

}
