package com.vellatia.instastorydownloader.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.utils.AdmobHelper;
import com.vellatia.instastorydownloader.utils.Constants;

import java.io.File;
import java.util.UUID;

/**
 * Full-screen player for one video whose address arrives in the "url" extra. It also offers a
 * download action and shows a banner ad.
 */
public class VideoActivity extends AppCompatActivity {
    VideoView videoView;
    String videoUrl;
    ProgressDialog pDialog;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        relativeLayout=findViewById(R.id.mainContainer);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please Wait ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // The dialog cannot be cancelled; the prepared listener below dismisses it, and so does a
        // failure to set up or play the video. The user waits until the video is ready to play.
        pDialog.show();
        videoView = findViewById(R.id.videoViews);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("url");
        try {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoUrl);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

        } catch (Exception e) {
            pDialog.dismiss();
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        // Playback begins only after the media is prepared, and the same callback closes the
        // progress dialog.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                pDialog.dismiss();
                videoView.start();
            }
        });
        // A video that cannot be prepared or played closes the dialog too; returning false leaves
        // the player's own error message.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                pDialog.dismiss();
                return false;
            }
        });


    }

    /**
     * Takes a View so it can serve as a click handler. The same address that is being played is
     * queued for download.
     */
    public void downloadVideo(View view) {
        download(this, videoUrl, ".mp4");
    }

    /**
     * Queues url for download into the "Story Downloader" folder under a generated name plus
     * extension, after asking for the interstitial. ImageActivity saves its image the same way.
     */
    static void download(Activity activity, String url, String extension) {
        AdmobHelper.showInterstitialAd(activity,AdmobHelper.ADSHOWN);
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.SAVE_FOLDER_NAME1);
        // Appends the first 10 characters of a random UUID. For example, "3f2a9c1e-7b4d-…" gives
        // "storydownloader3f2a9c1e-7", which includes the hyphen at index 8.
        String name = "storydownloader" + UUID.randomUUID().toString().substring(0, 10);
        // Creates the same "Story Downloader" folder under external storage that the request below
        // writes into.
        if (!file.exists()) {
            file.mkdirs();
        }
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The download may use mobile data or Wi-Fi but not roaming. The file is saved as the
        // generated name plus the extension.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                .setTitle(name + extension)
                .setDescription("Downloading")
                .setDestinationInExternalPublicDir(Constants.SAVE_FOLDER_NAME1, name + extension);
        // The notification stays visible while downloading and after completion. Scanning lets
        // gallery apps list the finished file.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        downloadManager.enqueue(request);
        Toast.makeText(activity, "Download Started", Toast.LENGTH_SHORT).show();
    }

    /**
     * The banner is requested on every start, so returning to this screen loads it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdmobHelper.showBannerAd(this,relativeLayout,AdmobHelper.ADSHOWN);
    }
}
