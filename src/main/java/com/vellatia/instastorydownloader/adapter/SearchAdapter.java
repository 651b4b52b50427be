/*
 * Drives a RecyclerView of search results where each StoryUser's display type picks its row: 1
 * gives an ad row that loads a banner into its container, anything else a user row with picture,
 * username, full name and verified badge. getItemViewType reads the type from the list,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it by the holder's
 * type. Taps on a user row go to the listener set through setListener, along with the tapped
 * position.
 */
package com.vellatia.instastorydownloader.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatia.instastorydownloader.AdapterOnClickListener;
import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.model.StoryUser;
import com.vellatia.instastorydownloader.utils.AdmobHelper;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Kept as the reference passed in; it may be null, and then the list shows no rows.
     */
    private List<StoryUser> searchUserList;
    private AdapterOnClickListener listener;

    /**
     * Must be called before any user row is tapped, since the click handler calls the listener
     * without a null check.
     */
    public void setListener(AdapterOnClickListener listener) {
        this.listener = listener;
    }

    public SearchAdapter(Context context, List<StoryUser> userList) {
        this.searchUserList = userList;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_picture_ad, parent, false));
        } else
            return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The item is fetched for ad rows too, though only user rows read it.
        StoryUser searchUser = searchUserList.get(position);

        switch (holder.getItemViewType()) {
            case 0:
                CustomViewHolder customViewHolder = (CustomViewHolder) holder;
                // The same default picture shows while loading and when the load fails.
                Picasso.get().load(searchUser.getProfile_pic_url()).error(R.drawable.man_user).placeholder(R.drawable.man_user).into(customViewHolder.imageView);
                customViewHolder.username.setText(searchUser.getUsername());
                customViewHolder.fullname.setText(searchUser.getFull_name());
                // An exception while reading the flag is printed and leaves the badge as it was;
                // INVISIBLE keeps the badge's space so the rows line up.
                try {
                    if (searchUser.isIs_verified()) {
                        customViewHolder.verifiedIcon.setVisibility(View.VISIBLE);
                    } else {
                        customViewHolder.verifiedIcon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                // A banner is requested into the container each time an ad row is bound.
                AdmobHelper.showBannerAd(mContext,adViewHolder.relativeLayout,AdmobHelper.ADSHOWN);
                break;
        }


    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView username, fullname;
        CircularImageView imageView;
        Button viewPics, viewDP;
        ImageView verifiedIcon;

        CustomViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            username = itemView.findViewById(R.id.usernameTv);
            fullname = itemView.findViewById(R.id.fullnameTv);
            verifiedIcon = itemView.findViewById(R.id.verifiedIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition may be RecyclerView.NO_POSITION (-1) while the row's
                    // position is being updated, and the listener receives that value as is.
                    listener.onClick(view, getAdapterPosition());
                }
            });

        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;
        RelativeLayout relativeLayout;

        AdViewHolder(View itemView) {
            super(itemView);
            relativeLayout=itemView.findViewById(R.id.mainContainer);
        }
    }

    @Override
    public int getItemCount() {
        return searchUserList != null ? searchUserList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return searchUserList.get(position).getDisplay_type();
    }
}
