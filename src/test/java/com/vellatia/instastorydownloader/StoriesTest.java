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

    private StoriesActivity openStories() {
        InstaAction.stories("travel_jo");
        Intent intent = new Intent().putExtra("uname", "travel_jo").putExtra("pkId", 202L);
        return Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
    }

    private static String media(String name) {
        return "http://127.0.0.1:" + System.getProperty("instagram.standin.port") + "/media/202_" + name;
    }

    private static Intent tapCell(StoriesActivity stories, int position) {
        GridView grid = stories.findViewById(R.id.gridView);
        grid.performItemClick(null, position, position);
        return shadowOf(stories).getNextStartedActivity();
    }

    /**
     * The screen of url shows the banner in its container, and its download control enqueues that
     * url into "Story Downloader" under a generated name with extension.
     */
    private static void assertDownloads(Class<? extends Activity> type, String url, String extension) {
        Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("url", url)).setup().get();
        assertTrue(((RelativeLayout) screen.findViewById(R.id.mainContainer)).getChildAt(0) instanceof AdView);
        screen.findViewById(R.id.download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Activity.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        assertEquals(url, request.getUri().toString());
        assertTrue(request.getDestination().getPath().matches(".*/Story Downloader/storydownloader.{10}\\" + extension));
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
        assertDownloads(ImageActivity.class, media("0.jpg"), ".jpg");
    }

    @Test
    @Config(shadows = FrameworkRequest.class)
    public void videoScreenDownloadsItsVideo() {
        assertDownloads(VideoActivity.class, media("1.mp4"), ".mp4");
    }

    @Test
    public void storiesOfAnUnknownAccountKeepThePreviousList() {
        InstaAction.stories("travel_jo");
        ArrayList<String> before = new ArrayList<>(InstaAction.storyList);
        assertEquals(before, InstaAction.stories("nobody_here"));
    }
}
