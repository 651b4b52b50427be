package com.vellatia.instastorydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.vellatia.instastorydownloader.activities.ImageActivity;
import com.vellatia.instastorydownloader.activities.StoriesActivity;
import com.vellatia.instastorydownloader.activities.VideoActivity;
import com.vellatia.instastorydownloader.utils.InstaAction;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class StoriesTest extends HostTest {

    /**
     * Robolectric's own shadow refuses a folder outside Android's standard ones at any target SDK;
     * Android's method, run here instead, does so only from target SDK 29 on. The app targets 28,
     * where external storage is legacy.
     */
    @Implements(DownloadManager.Request.class)
    public static class FrameworkRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            ShadowEnvironment.setIsExternalStorageLegacy(true);
            return reflector(RequestReflector.class, request).setDestinationInExternalPublicDir(dirType, subPath);
        }

        @ForType(DownloadManager.Request.class)
        interface RequestReflector {
            @Direct
            DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath);
        }
    }

    private static final String MEDIA = "http://127.0.0.1:" + "%s/media/202_";

    private StoriesActivity openStories() {
        InstaAction.stories("travel_jo");
        Intent intent = new Intent().putExtra("uname", "travel_jo").putExtra("pkId", 202L);
        return Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
    }

    private static String media(String name) {
        return String.format(MEDIA, System.getProperty("instagram.standin.port")) + name;
    }

    private static Intent tapCell(StoriesActivity stories, int position) {
        GridView grid = stories.findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
        return shadowOf(stories).getNextStartedActivity();
    }

    /** The banner sits in the screen's container, then the download control enqueues a request. */
    private static ShadowDownloadManager.ShadowRequest download(Activity screen) {
        assertTrue(((RelativeLayout) screen.findViewById(R.id.mainContainer)).getChildAt(0) instanceof AdView);
        screen.findViewById(R.id.download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Activity.DOWNLOAD_SERVICE));
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    @Test
    public void storiesShowImagesFirstAndOpenImagesAndVideos() {
        StoriesActivity stories = openStories();
        assertEquals("travel_jo", stories.getSupportActionBar().getTitle());
        GridView grid = stories.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(media("0.jpg"), media("2.jpg"), media("1_thumb.jpg")), InstaAction.storyList);
        assertTrue(((RelativeLayout) stories.findViewById(R.id.mainContainer)).getChildAt(0) instanceof AdView);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(stories).getLastRequestedPermission().requestedPermissions[1]);

        Intent image = tapCell(stories, 1);
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(media("2.jpg"), image.getStringExtra("url"));
        Intent video = tapCell(stories, 2);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(media("1.mp4"), video.getStringExtra("url"));
    }

    @Test
    @Config(shadows = FrameworkRequest.class)
    public void imageScreenDownloadsItsImage() {
        Intent intent = new Intent().putExtra("url", media("0.jpg"));
        ShadowDownloadManager.ShadowRequest request = download(Robolectric.buildActivity(ImageActivity.class, intent).setup().get());
        assertEquals(media("0.jpg"), request.getUri().toString());
        assertTrue(request.getDestination().getPath().matches(".*/Story Downloader/storydownloader.{10}\\.jpg"));
    }

    @Test
    @Config(shadows = FrameworkRequest.class)
    public void videoScreenDownloadsItsVideo() {
        Intent intent = new Intent().putExtra("url", media("1.mp4"));
        ShadowDownloadManager.ShadowRequest request = download(Robolectric.buildActivity(VideoActivity.class, intent).setup().get());
        assertEquals(media("1.mp4"), request.getUri().toString());
        assertTrue(request.getDestination().getPath().matches(".*/Story Downloader/storydownloader.{10}\\.mp4"));
    }

    @Test
    public void storiesOfAnUnknownAccountKeepThePreviousList() {
        InstaAction.stories("travel_jo");
        ArrayList<String> before = new ArrayList<>(InstaAction.storyList);
        assertEquals(before, InstaAction.stories("nobody_here"));
    }
}
