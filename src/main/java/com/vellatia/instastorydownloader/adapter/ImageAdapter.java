/*
 * Nothing is copied: getCount, getItem and getView index InstaAction.storyList at call time, so
 * that list must keep its size while the grid is drawn.
 */
package com.vellatia.instastorydownloader.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.utils.InstaAction;
import com.squareup.picasso.Picasso;

/**
 * Grid cells of an account's stories, read from InstaAction.storyList: each shows the image at
 * that URL (a video's thumbnail for a video).
 */
public class ImageAdapter extends BaseAdapter {
    private Activity activity;

    public ImageAdapter(Activity activity) {
        this.activity = activity;
    }

    public int getCount() {
        return InstaAction.storyList.size();
    }

    public Object getItem(int position) {
        return InstaAction.storyList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter only ever creates ImageViews, so a recycled convertView can always be cast.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(activity);
            // Only new views are sized and cropped, and recycled ones keep these settings. The
            // height 300 is in pixels, and the width fills the column.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Picasso cancels the earlier request on a reused view, so a recycled cell never ends up
        // with the previous position's image.
        Picasso.get().load(InstaAction.storyList.get(position)).placeholder(R.mipmap.empty_photo).into(imageView);
        return imageView;
    }
}
