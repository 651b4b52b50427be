/*
 * Runs the story screens against InstagramStandIn, where travel_jo (pk 202) has an image, a video
 * and another image, in that order. The first test checks that the grid puts both images before
 * the video's thumbnail and that a tapped cell starts ImageActivity or VideoActivity with its
 * media URL. assertDownloads serves both download tests. The last tests cover a video error
 * closing the wait dialog and an unknown account giving no stories.
 */
package com.vellatia.instastorydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.vellatia.instastorydownloader.activities.ImageActivity;
import com.vellatia.instastorydownloader.activities.StoriesActivity;
import com.vellatia.instastorydownloader.activities.VideoActivity;
import com.vellatia.instastorydownloader.utils.InstaAction;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class StoriesTest extends HostTest {
    private StoriesActivity openStories() {
        // Fetches travel_jo's stories before the activity is built; the extras carry the same
        // username and the pk 202 that the tray hands to StoriesActivity.
        InstaAction.stories("travel_jo");
        Intent intent = new Intent().putExtra("uname", "travel_jo").putExtra("pkId", 202L);
        return Robolectric.buildActivity(StoriesActivity.class, intent).setup().get();
    }

    private static String media(String name) {
        // Follows the server's media naming, base then /media/ then pk_index: media("2.jpg") is
        // the third story's image and media("1_thumb.jpg") the thumbnail of the second, a video.
        // The port is read from the system property the server sets when it starts.
        return "http://127.0.0.1:" + System.getProperty("instagram.standin.port") + "/media/202_" + name;
    }

    private static Intent tapCell(StoriesActivity stories, int position) {
        GridView grid = stories.findViewById(R.id.gridView);
        // A null view is passed, so this holds only while the item listener uses just position and
        // id.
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
        // Reads the last enqueued request, so requests left by earlier clicks in the same run
        // don't affect the check.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
        assertEquals(url, request.getUri().toString());
        // A backslash goes before the extension so its dot matches literally: with ".mp4" the path
        // must end in Story Downloader/storydownloader, then any ten characters, then .mp4.
        assertTrue(request.getDestination().getPath().matches(".*/Story Downloader/storydownloader.{10}\\" + extension));
    }

    @Test
    public void storiesShowImagesFirstAndOpenImagesAndVideos() {
        StoriesActivity stories = openStories();
        assertEquals("travel_jo", stories.getSupportActionBar().getTitle());
        GridView grid = stories.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Reel order is image 0, video 1, image 2; the list puts images 0 and 2 first and shows
        // the video by its thumbnail.
        assertEquals(Arrays.asList(media("0.jpg"), media("2.jpg"), media("1_thumb.jpg")), InstaAction.storyList);
        assertTrue(((RelativeLayout) stories.findViewById(R.id.mainContainer)).getChildAt(0) instanceof AdView);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(stories).getLastRequestedPermission().requestedPermissions[1]);

        // Cell 1 is the second image; cell 2 is the video's thumbnail, which must open
        // VideoActivity with the .mp4 URL rather than the thumbnail's.
        Intent image = tapCell(stories, 1);
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(media("2.jpg"), image.getStringExtra("url"));
        Intent video = tapCell(stories, 2);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(media("1.mp4"), video.getStringExtra("url"));
    }

    @Test
    public void imageScreenDownloadsItsImage() {
        assertDownloads(ImageActivity.class, media("0.jpg"), ".jpg");
    }

    @Test
    public void videoScreenDownloadsItsVideo() {
        assertDownloads(VideoActivity.class, media("1.mp4"), ".mp4");
    }

    @Test
    public void aVideoThatCannotPlayClosesTheWaitDialog() {
        Intent intent = new Intent().putExtra("url", media("missing.mp4"));
        VideoView player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get().findViewById(R.id.videoViews);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server answers any .mp4 path with the same header bytes, so missing.mp4 still loads;
        // the failure is raised by calling the player's registered OnErrorListener directly, since
        // Robolectric's VideoView does not play media.
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storiesOfAnUnknownAccountAreEmpty() {
        // A known account gives its three live stories; one the server has no record of gives an
        // empty list and no exception.
        assertEquals(3, InstaAction.stories("travel_jo").size());
        assertTrue(InstaAction.stories("nobody_here").isEmpty());
    }
}
