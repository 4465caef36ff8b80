/*
 * Binds Youtube.Video items to rows with a thumbnail loaded through Universal Image Loader, a
 * title, an optional description and an optional channel line. Each thumbnail fades in only the
 * first time its URI finishes loading. This is tracked by URI rather than by position, so the same
 * video scrolled back into view shows without animation.
 */
package com.talsano.android.prophetname.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsano.android.prophetname.R;
import com.talsano.android.prophetname.pojo.Youtube;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class YoutubeListAdapter extends ArrayAdapter<Youtube.Video> {

    private LayoutInflater mInflater;
    /**
     * Thumbnail URIs that have already faded in once; the list grows for the adapter's lifetime
     * and is searched with a linear contains.
     */
    private List<String> loadedImageUris = new ArrayList<String>();

    private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // The tag holds the thumbnail URI set in getView, so when a view is reused for another
            // video, the new thumbnail still animates.
            if (!loadedImageUris.contains(view.getTag())) {
                loadedImageUris.add((String) view.getTag());

                Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                view.setAnimation(anim);
                anim.start();
            }
        }
    };

    public YoutubeListAdapter(Context context, List<Youtube.Video> videos) {
        super(context, R.layout.row_youtube_list_item, android.R.id.text1, videos);

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Only a new row is inflated; recycled rows carry their ViewHolder in the tag.
        if (row == null) {
            row = mInflater.inflate(R.layout.row_youtube_list_item, parent, false);
            holder = new ViewHolder();
            holder.ivThumb = (ImageView) row.findViewById(R.id.ivThumb);
            holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            holder.tvDesc = (TextView) row.findViewById(R.id.tvDesc);
            holder.tvBy = (TextView) row.findViewById(R.id.tvBy);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Youtube.Video video = getItem(position);
        // Set before displayImage so the listener sees this row's URI.
        holder.ivThumb.setTag(video.thumb);
        ImageLoader.getInstance().displayImage(video.thumb, holder.ivThumb, imageLoadListener);
        holder.tvTitle.setText(video.title);

        // A null or empty description hides the view with GONE and clears its text, so a recycled
        // row shows no leftover description.
        if (!TextUtils.isEmpty(video.desc)) {
            holder.tvDesc.setText(video.desc);
            holder.tvDesc.setVisibility(View.VISIBLE);
        } else {
            holder.tvDesc.setText("");
            holder.tvDesc.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(video.channel)) {
            // A channel named X shows as "by X"; an empty channel hides the line the same way.
            holder.tvBy.setText("by " + video.channel);
            holder.tvBy.setVisibility(View.VISIBLE);
        } else {
            holder.tvBy.setText("");
            holder.tvBy.setVisibility(View.GONE);
        }

        return row;
    }

    private static class ViewHolder {
        ImageView ivThumb;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvBy;
    }

}
