/*
 * Binds each NameIndex to a list row with an icon loaded through Universal Image Loader, the name,
 * a two-digit number and a bookmark mark. The number, the highlight and the bookmark lookup all
 * use the row position, while the icon tag uses the entry's index. Icons fade in the first time
 * each entry index finishes loading; later loads of the same index, such as after scrolling back,
 * appear without animation.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class NameListAdapter extends ArrayAdapter<NameIndex> {

    private LayoutInflater mInflater;
    /**
     * Entry indexes whose icon has already faded in once; it only grows for the adapter's
     * lifetime.
     */
    private List<Integer> loadedImageIndexes = new ArrayList<Integer>();
    private int mHighlightedPos = -1;

    private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // The image view's tag is the entry index set in getView, so the check is per entry,
            // not per recycled view.
            if (!loadedImageIndexes.contains(view.getTag())) {
                loadedImageIndexes.add((Integer) view.getTag());

                Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                view.setAnimation(anim);
                anim.start();
            }
        }
    };

    NameListAdapter(Context context, List<NameIndex> names) {
        super(context, R.layout.row_name_list_item, android.R.id.text1, names);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            row = mInflater.inflate(R.layout.row_name_list_item, parent, false);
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
        // Tagged before displayImage so the listener can tell which entry finished loading.
        holder.ivName.setTag(nameIndex.getIndex());
        ImageLoader.getInstance().displayImage(nameIndex.getNameIconUri(), holder.ivName,
                imageLoadListener);
        holder.tvName.setText(nameIndex.getNameTextResId());
        // Position 0 shows as "01".
        holder.tvNameIndex.setText(String.format("%02d", position + 1));
        // The highlight is matched against the row position; -1 matches no row.
        holder.cbLayout.setChecked(mHighlightedPos == position);
        // Bookmarks are looked up by row position; the mark is hidden with GONE otherwise, because
        // a recycled row may still show it.
        if (Bookmark.getInstance(getContext()).isBookmarked(position)) {
            // show bookmark mark
            holder.ivMark.setVisibility(View.VISIBLE);
        } else {
            holder.ivMark.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Takes a row position and redraws the visible rows so the checked state moves.
     */
    public void setHighlightedItem(int highlightedPos) {
        mHighlightedPos = highlightedPos;
        notifyDataSetChanged();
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
