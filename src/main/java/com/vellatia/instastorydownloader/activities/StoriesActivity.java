/*
 * Shows one account's stories as a grid and opens a tapped item in ImageActivity or VideoActivity.
 * The account name arrives as the "uname" extra and becomes the action bar title. The items come
 * from the static InstaAction.storyList through ImageAdapter, and InstaAction.videoMap maps an
 * item to its video URL when it has one. On create it requests any storage permissions not yet
 * granted, and every start adds a banner ad.
 */
package com.vellatia.instastorydownloader.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.adapter.ImageAdapter;
import com.vellatia.instastorydownloader.utils.AdmobHelper;
import com.vellatia.instastorydownloader.utils.Constants;
import com.vellatia.instastorydownloader.utils.InstaAction;

import java.util.ArrayList;
import java.util.List;

public class StoriesActivity extends AppCompatActivity {

    public String uname;
    private RelativeLayout relativeLayout;
    ProgressDialog mProgressDialog;
    ImageAdapter adapter;
    Toolbar toolbar;
    private boolean isShort;
    long pkId;
    /**
     * Starts true and is set to false in the permission-result handler.
     */
    private boolean permission = true;

    //storage permission
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    String fileN = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Constants.theme1);
        setContentView(R.layout.activity_stories);

        relativeLayout = findViewById(R.id.mainContainer);

        uname = getIntent().getStringExtra("uname");
        // Defaults to 0 when the intent has no "pkId" extra; SearchActivity's intent only carries
        // "uname".
        pkId = getIntent().getLongExtra("pkId", 0);
        getSupportActionBar().setTitle(uname);
        GridView gridView = findViewById(R.id.gridView);

        adapter = new ImageAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position indexes the static storyList directly, so the grid must be filled
                // from that same list.
                Log.e("CLICked", InstaAction.storyList.get(position));

                // When no videos are mapped, only items whose URL contains ".jpg" open, and a tap
                // on any other item does nothing.
                if (InstaAction.videoMap.isEmpty()) {
                    if (InstaAction.storyList.get(position).contains(".jpg")) {
                        String url = InstaAction.storyList.get(position);
                        Intent intent = new Intent(StoriesActivity.this, ImageActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                } else {
                    // The item's URL is used as the key: a mapped value is the video URL sent to
                    // VideoActivity, and an unmapped item opens as an image.
                    if (InstaAction.videoMap.get(InstaAction.storyList.get(position)) != null) {
                        String url = InstaAction.videoMap.get(InstaAction.storyList.get(position));
                        Intent intent = new Intent(StoriesActivity.this, VideoActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        String url = InstaAction.storyList.get(position);
                        Intent intent = new Intent(StoriesActivity.this, ImageActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                }
            }
        });

        // The return value is not used; the answer arrives later in onRequestPermissionsResult.
        checkPermissions();

    }

    @Override
    protected void onStart() {
        super.onStart();
        AdmobHelper.showBannerAd(this, relativeLayout, AdmobHelper.ADSHOWN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

    /**
     * Collects only the permissions not yet granted and requests them together with request code
     * 123. Returns true when none are missing and false when a request was made.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 123);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // This case matches the request code used in checkPermissions.
            case 123: {
                // The SDK check comes first, so the API 23 checkSelfPermission call is never
                // reached on older versions. Only the write permission is checked here, not the
                // read permission.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                    // permission denied
                    permission = false;
                    Toast.makeText(this, "Oops, you just denied the permission!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
