/*
 * The adapter keeps the caller's list by reference, so later changes show only after the caller
 * notifies it. Each row is inflated from row_gallery. Binding sets the label and has Picasso fit
 * and center-crop the saved file's uri into the image.
 */
package com.vellatia.instastorydownloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.model.InstaGalleryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cells of the saved-stories grid: the saved file's picture and its label.
 */
public class InstaGalleryAdapter extends RecyclerView.Adapter<InstaGalleryAdapter.GalleryViewHolder> {
    private Context mContext;
    ArrayList<InstaGalleryModel> mediaList;

    public InstaGalleryAdapter(Context context, ArrayList<InstaGalleryModel> mediaList) {
        this.mContext = context;
        this.mediaList = mediaList;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false: RecyclerView attaches the row itself, and attaching here
        // would add it twice.
        return new GalleryViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        InstaGalleryModel model = mediaList.get(position);
        holder.name.setText(model.getName());
        // fit waits until the view is measured, so the bitmap is scaled to the cell instead of
        // being decoded at full size.
        Picasso.get().load(model.getUri()).placeholder(R.mipmap.empty_photo).fit().centerCrop().into(holder.image);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        GalleryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }
}
