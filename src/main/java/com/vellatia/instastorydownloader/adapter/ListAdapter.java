/*
 * Shows one row per UserModel with the user's name, full name, profile picture and the time to
 * story expiry, and narrows those rows by a name filter. The constructor's list is kept twice:
 * pictures holds the rows on screen and allPictures keeps the full set, so filter builds a fresh
 * pictures list from allPictures and refresh points pictures back at it. The map given in the
 * constructor or refresh supplies only its keys, which decide which usernames filter lets through.
 */
package com.vellatia.instastorydownloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.model.UserModel;
import com.github.thunder413.datetimeutils.DateTimeUnits;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//Adapter listing users with their story expiry time
public class ListAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * Usernames that passed the last filter; filter and refresh rebuild it from the map keys.
     */
    private List<String> username = new ArrayList<String>();
    private HashMap<String, String> data;
    private ArrayList<UserModel> pictures;
    private ArrayList<UserModel> allPictures;
    /**
     * Static, so each new adapter replaces the inflater with one from its own activity.
     */
    private static LayoutInflater inflater = null;

    public ListAdapter(Activity mainActivity, HashMap<String, String> data, ArrayList<UserModel> modelArrayList) {
        activity = mainActivity;
        this.data = data;
        this.pictures = modelArrayList;
        this.allPictures = modelArrayList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Row count and items come from the UserModel list given to the constructor, narrowed by filter.
     */
    public int getCount() {
        return pictures.size();
    }


    public Object getItem(int position) {
        return pictures.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // Reuses convertView when given; otherwise a new row is inflated without a parent.
        if (convertView == null)
            vi = inflater.inflate(R.layout.main_list_adapter, null);
        UserModel userModel = pictures.get(position);
        CircularImageView imageView = vi.findViewById(R.id.img);
        TextView userName = vi.findViewById(R.id.txt);
        userName.setText(userModel.getUser().getUsername());
        TextView fullName = vi.findViewById(R.id.fulltxt);
        fullName.setText(userModel.getUser().getFull_name());
        Picasso.get().load(userModel.getUser().getProfile_pic_url()).placeholder(R.mipmap.empty_photo).resize(70, 70).into(imageView);
        // expiring_at is read as seconds, and the cast to long drops any fraction.
        Date postTime = DateTimeUtils.formatDate((long) userModel.getExpiring_at(), DateTimeUnits.SECONDS);
        Date currentTime = Calendar.getInstance().getTime();
        int hours = DateTimeUtils.getDateDiff(postTime, currentTime, DateTimeUnits.HOURS);
        String text;
        // When the hour difference is 0 the minute difference is shown instead, so 40 gives
        // "40mins"; otherwise the hours are shown, so 5 gives "5h".
        if (hours == 0) {
            int minutes = DateTimeUtils.getDateDiff(postTime, currentTime, DateTimeUnits.MINUTES);
            text = String.valueOf(minutes) + "mins";
            TextView time = vi.findViewById(R.id.time);
            time.setText(text);
        } else {
            text = String.valueOf(hours) + "h";
            TextView time = vi.findViewById(R.id.time);
            time.setText(text);
        }

        return vi;
    }

    /**
     * Case-sensitive substring match against the map keys; the rows shown are the users whose
     * names match. Empty text restores every key. charText must not be null.
     */
    public void filter(String charText) {
        username.clear();
        if (charText.length() == 0) {
            username.addAll(data.keySet());
        } else {
            for (String name : data.keySet()) {
                if (name.contains(charText)) {
                    username.add(name);
                }
            }
        }
        // A model stays only when its username is among the matched keys, so models whose username
        // is not a key are dropped even for empty text; models sharing a name are all kept, in
        // allPictures order.
        pictures = new ArrayList<>();
        for (UserModel model : allPictures) {
            if (username.contains(model.getUser().getUsername())) {
                pictures.add(model);
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Replaces the map and resets the name list and the rows to all of them before redrawing.
     */
    public void refresh(HashMap<String, String> hashMap) {
        this.data = hashMap;
        // Rows go back to the constructor's full list; the new map changes only the name list,
        // which filter rebuilds anyway.
        pictures = allPictures;
        username.clear();
        username.addAll(data.keySet());
        notifyDataSetChanged();
    }


}
