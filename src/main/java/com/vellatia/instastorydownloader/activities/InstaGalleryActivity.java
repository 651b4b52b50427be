/*
 * Shows the media files saved under the app's external-storage folder as a two-column grid, newest
 * first, with pull-to-refresh rebuilding the list. onCreate wires the refresh listener and then
 * builds the adapter, and setUpRecyclerView calls getData. getData lists the folder, sorts it by
 * modification time and wraps each file in an InstaGalleryModel. The grid's scroll position is
 * saved into a static Bundle on pause and reapplied on resume, so it outlives the activity
 * instance. A banner ad is attached to the main container on every start.
 */
package com.vellatia.instastorydownloader.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.adapter.InstaGalleryAdapter;
import com.vellatia.instastorydownloader.model.InstaGalleryModel;
import com.vellatia.instastorydownloader.utils.AdmobHelper;
import com.vellatia.instastorydownloader.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class InstaGalleryActivity extends AppCompatActivity {
    /**
     * Holds the most recent directory listing; each getData call replaces it, and it is null when
     * the folder is missing.
     */
    private File files[];
    private RecyclerView recyclerView;
    private InstaGalleryAdapter recyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout relativeLayout;
    private SwipeRefreshLayout recyclerLayout;
    /**
     * Static, so the saved scroll state survives this activity being destroyed and recreated, and
     * every instance shares it.
     */
    private static Bundle mBundleRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    Parcelable listState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout uses it.
        setTheme(Constants.theme1);

        setContentView(R.layout.activity_gallery_insta);

        // Must be assigned before onStart, which hands this container to the ad helper.
        relativeLayout = findViewById(R.id.mainContainer);
        // initComponents finds the RecyclerView that setUpRecyclerView then configures, so the two
        // calls must stay in this order.
        initComponents();
        setUpRecyclerView();
    }

    /**
     * Runs once from onCreate and again on every pull-to-refresh; each run builds a new layout
     * manager and adapter from a fresh listing instead of updating the old ones.
     */
    private void setUpRecyclerView() {

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerViewAdapter = new InstaGalleryAdapter(this, getData());

        recyclerView.setAdapter(recyclerViewAdapter);

        recyclerViewAdapter.notifyDataSetChanged();
        // The empty-state view is hidden when at least one file was found, and shown when the
        // folder is missing or empty.
        if (recyclerViewAdapter.getItemCount() != 0) {
            findViewById(R.id.empty_list).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_list).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns one model per entry in the save folder. A missing folder makes listFiles return
     * null, which yields an empty list. Entries are not filtered, so subdirectories would also
     * appear.
     */
    private ArrayList<InstaGalleryModel> getData() {
        ArrayList<InstaGalleryModel> mediaList = new ArrayList<>();
        File dirFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.SAVE_FOLDER_NAME1);
        files = dirFiles.listFiles();
        // The folder does not exist until the first story is saved
        if (files == null) {
            return mediaList;
        }

        // Sorts newest first: modification times 300, 100 and 200 come out as 300, 200, 100. Equal
        // times return 0 and keep their listing order, because Arrays.sort on objects is stable.
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File o1, File o2) {
                if (o1.lastModified() > o2.lastModified()) {
                    return -1;
                } else if (o1.lastModified() < o2.lastModified()) {
                    return +1;
                } else {
                    return 0;
                }
            }
        });

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            InstaGalleryModel mediaModel = new InstaGalleryModel();
            // Names are numbered by sorted position, so "Saved Stories: 1" is always the newest
            // file, and a file's name shifts when newer files are added.
            mediaModel.setName("Saved Stories: " + (i + 1));
            mediaModel.setFilename(file.getName());
            mediaModel.setUri(Uri.fromFile(file));
            mediaModel.setPath(files[i].getAbsolutePath());
            mediaList.add(mediaModel);
        }

        return mediaList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerLayout = findViewById(R.id.swipeRecyclerView);
        // A refresh rebuilds the list on the main thread, then keeps the spinner up for a fixed
        // 2000 ms before hiding it and showing a toast, however long the rebuild took.
        recyclerLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recyclerLayout.setRefreshing(true);
                setUpRecyclerView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerLayout.setRefreshing(false);
                        Toast.makeText(InstaGalleryActivity.this, "Refreshed!", Toast.LENGTH_SHORT).show();
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdmobHelper.showBannerAd(this, relativeLayout, AdmobHelper.ADSHOWN);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each pause snapshots the layout manager's state into a new Bundle, replacing any earlier
        // snapshot.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            mBundleRecyclerViewState = new Bundle();
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            mBundleRecyclerViewState.putParcelable(KEY_RECYCLER_STATE, listState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore list state
        if (mBundleRecyclerViewState != null) {
            Parcelable listState = mBundleRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }
}
