/*
 * Picasso loads the address from the extra into the image view, with a placeholder until it
 * arrives. downloadImage passes the same address to VideoActivity.download with this screen as
 * context. A banner is added to the main container on start.
 */
package com.vellatia.instastorydownloader.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.utils.AdmobHelper;
import com.squareup.picasso.Picasso;

/**
 * Full-screen view of one story image whose address arrives in the "url" extra, with a download
 * action and a banner ad.
 */
public class ImageActivity extends AppCompatActivity {
    String imageUrl;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        relativeLayout = findViewById(R.id.mainContainer);
        imageUrl = getIntent().getStringExtra("url");
        Picasso.get().load(imageUrl).placeholder(R.mipmap.empty_photo).into((ImageView) findViewById(R.id.imageView));
    }

    /**
     * Click handler of the download button: the image shown is saved as ".jpg".
     */
    public void downloadImage(View view) {
        VideoActivity.download(this, imageUrl, ".jpg");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This sits in onStart rather than onCreate, so it runs again each time the screen comes
        // back to the foreground.
        AdmobHelper.showBannerAd(this, relativeLayout, AdmobHelper.ADSHOWN);
    }
}
